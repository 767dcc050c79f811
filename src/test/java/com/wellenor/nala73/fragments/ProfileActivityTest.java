/*
 * Drives ProfileActivity against the local server. The tests check the profile texts and verified
 * icon for two users, name and password changes that reach the server's users.tsv, an error toast
 * when the server cannot read users, and the rows that open help, legal documents and logout. Each
 * open clears prefs, saves a number and email, and waits for the fetched password to land in prefs
 * as the sign that loading finished.
 */
package com.wellenor.nala73.fragments;

import static com.wellenor.nala73.StandInServer.await;
import static com.wellenor.nala73.StandInServer.prefs;
import static com.wellenor.nala73.StandInServer.confirm;
import static com.wellenor.nala73.StandInServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;
import com.wellenor.nala73.activities.LoginActivity;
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
public class ProfileActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    ProfileActivity activity;

    /**
     * clear() removes the pass key left by an earlier open in the same test, so the wait cannot
     * succeed at once on stale data.
     */
    void open(String number, String email) throws Exception {
        prefs().edit().clear().putString("number", number).putString("email", email).commit();
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        await(() -> prefs().contains("pass"));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAgentWithVerifiedIconAndDeclinedWithout() throws Exception {
        open("01711000001", "rahim@example.com");
        // getActivityInfo throws when the activity is not declared in the manifest, so this line
        // fails the test in that case.
        activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0); // declared in the manifest
        assertEquals("Rahim Uddin | Agent", text(R.id.tvText));
        assertEquals("VERIFIED", text(R.id.tvStatus));
        assertEquals("Bangladesh", text(R.id.tvCountry));
        // A verified agent shows the icon; the second user, who is not verified, has it gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vericon).getVisibility());

        open("01711000002", "karim@example.com");
        assertEquals("Karim Mia | Personal", text(R.id.tvText));
        assertEquals("NOT VERIFIED", text(R.id.tvStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.vericon).getVisibility());
    }

    @Test
    public void changesNameAndPasswordOnTheServer() throws Exception {
        open("01711000001", "rahim@example.com");
        // Field order follows the dialog: for changeName it is new name, then current password;
        // for changePin it is email, new password, then confirmation.
        confirm(activity, R.id.changeName, "Rahim U", "agent123");
        await(() -> "Rahim U".equals(prefs().getString("name", "")));
        // server.user reads users.tsv directly, proving the change reached the server and not only
        // prefs.
        assertEquals("Rahim U", server.user("01711000001", "name"));

        confirm(activity, R.id.changePin, "rahim@example.com", "new1", "new1");
        await(() -> "new1".equals(prefs().getString("pass", "")));
        assertEquals("new1", server.user("01711000001", "pass"));

        // Without users.tsv the server's update fails; String.valueOf turns a missing toast into
        // the text null, so the check returns false instead of throwing while it waits.
        Files.delete(server.data.resolve("users.tsv"));
        confirm(activity, R.id.changeName, "Rahim V", "new1");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
    }

    @Test
    public void rowsOpenSupportLegalDocumentsAndLogout() throws Exception {
        open("01711000001", "rahim@example.com");
        activity.findViewById(R.id.support).performClick();
        assertEquals(HelplineActivity.class.getName(), started(activity));
        activity.findViewById(R.id.legDocument).performClick();
        assertEquals(AboutActivity.class.getName(), started(activity));
        activity.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
        // Logout is expected to remove the saved number, so LoginActivity will show its form
        // again.
        assertFalse(prefs().contains("number"));
    }
}
