/*
 * Drives LoginActivity under Robolectric against the HTTP server that the rule starts on a fresh
 * copy of its data. The tests cover a correct login, a wrong password, an empty field and an
 * already-saved number. The login helper builds a new activity, fills both fields and clicks,
 * leaving any reply to arrive later. Tests that depend on the server use await, which sleeps and
 * idles the main looper until a condition holds.
 */
package com.wellenor.nala73.activities;

import static com.wellenor.nala73.StandInServer.await;
import static com.wellenor.nala73.StandInServer.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;
import com.wellenor.nala73.fragments.BlankFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A new rule runs for each test, copying the data afresh and stopping the server afterwards,
     * so a user edit in one test cannot leak into another.
     */
    @Rule
    public StandInServer server = new StandInServer();

    LoginActivity login(String number, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.edPass)).setText(pass);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void rightNumberAndPasswordOpenHomeAndProfileOfThatUser() throws Exception {
        LoginActivity activity = login("01711000001", "agent123");
        // isFinishing turns true only inside openMain, which runs after the commit, so the prefs
        // checks below see the saved values.
        await(activity::isFinishing);
        assertEquals("01711000001", prefs().getString("number", ""));
        assertEquals("rahim@example.com", prefs().getString("email", ""));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first setup has no saved state, so MainActivity loads home.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof BlankFragment);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        // The profile text comes from the server later, and the view exists only after the
        // fragment transaction runs, so both are checked inside the wait.
        await(() -> main.findViewById(R.id.tvText) != null
                && "Rahim Uddin | Agent".equals(((TextView) main.findViewById(R.id.tvText)).getText().toString()));
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception {
        // The number matches a record but the password lacks its last character, so the scan finds
        // no match.
        LoginActivity activity = login("01711000001", "agent12");
        await(() -> "নম্বর বা পাসওয়ার্ড ভুল".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // On failure nothing is committed, so the key must be absent, not merely empty.
        assertFalse(prefs().contains("number"));
    }

    @Test
    public void emptyFieldShowsMessageWithoutAsking() {
        LoginActivity activity = login("01711000001", "");
        // No wait is needed here: the empty check returns before any request, so the toast is
        // already shown.
        assertEquals("নম্বর ও পাসওয়ার্ড দিন", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedNumberOpensMainAtOnce() {
        // A non-empty number in the same prefs file makes onCreate skip the form.
        prefs().edit().putString("number", "01711000001").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The view is null because setContentView was never reached.
        assertNull(activity.findViewById(R.id.loginButton));
    }
}
