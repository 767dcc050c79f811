package com.wellenor.nala73.fragments;

import static com.wellenor.nala73.StandInServer.await;
import static com.wellenor.nala73.StandInServer.confirm;
import static com.wellenor.nala73.StandInServer.prefs;
import static com.wellenor.nala73.StandInServer.settle;
import static com.wellenor.nala73.StandInServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;
import com.wellenor.nala73.activities.LoginActivity;
import com.wellenor.nala73.activities.MainActivity;
import com.wellenor.nala73.seclayout.HelplineActivity;
import com.wellenor.nala73.thirdlayout.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public StandInServer server = new StandInServer();

    MainActivity activity;

    /** Logs the user in through prefs as LoginActivity does and opens the profile tab. */
    void profile(String number, String email) throws Exception {
        prefs().edit().putString("number", number).putString("email", email).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        await(() -> prefs().contains("pass"));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVerifiedAgent() throws Exception {
        profile("01711000001", "rahim@example.com");
        assertEquals("Rahim Uddin | Agent", text(R.id.tvText));
        assertEquals("VERIFIED", text(R.id.tvStatus));
        assertEquals("Bangladesh", text(R.id.tvCountry));
        assertEquals("01711000001", text(R.id.tvNumber));
        assertEquals("agent123", prefs().getString("pass", ""));
        assertEquals("1234", prefs().getString("pin", ""));
    }

    @Test
    public void showsDeclinedUserAsPersonal() throws Exception {
        profile("01711000002", "karim@example.com");
        assertEquals("Karim Mia | Personal", text(R.id.tvText));
        assertEquals("NOT VERIFIED", text(R.id.tvStatus));
    }

    @Test
    public void rightPasswordChangesName() throws Exception {
        profile("01711000001", "rahim@example.com");
        AlertDialog dialog = confirm(activity, R.id.changeName, "Rahim U", "agent123");
        assertFalse(dialog.isShowing());
        await(() -> "Rahim U".equals(prefs().getString("name", "")));
        assertEquals("Rahim U", server.user("01711000001", "name"));
    }

    @Test
    public void wrongPasswordSendsNoName() throws Exception {
        profile("01711000001", "rahim@example.com");
        confirm(activity, R.id.changeName, "Rahim U", "wrong");
        assertEquals("পাসওয়ার্ড ম্যাচ করে নি", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("Rahim Uddin", server.user("01711000001", "name"));
        assertFalse(prefs().contains("name"));
    }

    @Test
    public void failedNameUpdateIsShown() throws Exception {
        profile("01711000001", "rahim@example.com");
        Files.delete(server.data.resolve("users.tsv"));
        confirm(activity, R.id.changeName, "Rahim U", "agent123");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        assertFalse(prefs().contains("name"));
    }

    @Test
    public void mismatchedOrWrongEmailChangesNoPassword() throws Exception {
        profile("01711000001", "rahim@example.com");
        AlertDialog dialog = confirm(activity, R.id.changePin, "rahim@example.com", "new1", "new2");
        assertEquals("ম্যাচ করে নি", ((EditText) dialog.findViewById(R.id.edConPass)).getError().toString());
        dialog.dismiss();
        confirm(activity, R.id.changePin, "other@example.com", "new1", "new1");
        assertEquals("ইমেইল ম্যাচ করে নি", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("agent123", server.user("01711000001", "pass"));
    }

    @Test
    public void rightEmailChangesPassword() throws Exception {
        profile("01711000001", "rahim@example.com");
        confirm(activity, R.id.changePin, "rahim@example.com", "new1", "new1");
        await(() -> "new1".equals(prefs().getString("pass", "")));
        assertEquals("new1", server.user("01711000001", "pass"));
    }

    @Test
    public void rowsOpenSupportLegalDocumentsAndAgentList() throws Exception {
        profile("01711000001", "rahim@example.com");
        activity.findViewById(R.id.support).performClick();
        assertEquals(HelplineActivity.class.getName(), started(activity));
        activity.findViewById(R.id.legDocument).performClick();
        assertEquals(AboutActivity.class.getName(), started(activity));
        activity.findViewById(R.id.agentList).performClick();
        assertEquals("https://agents.example/", started(activity));
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() throws Exception {
        profile("01711000001", "rahim@example.com");
        activity.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertNull(prefs().getString("number", null));
        assertFalse(prefs().contains("email"));
    }
}
