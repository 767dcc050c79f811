package com.wellenor.nala73.activities;

import static com.wellenor.nala73.StandInServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
    }

    LoginActivity login(String number, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.edPass)).setText(pass);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void rightNumberAndPasswordOpenMainAndSaveNumberAndEmail() throws Exception {
        LoginActivity activity = login("01711000001", "agent123");
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("01711000001", prefs().getString("number", ""));
        assertEquals("rahim@example.com", prefs().getString("email", ""));
    }
}
