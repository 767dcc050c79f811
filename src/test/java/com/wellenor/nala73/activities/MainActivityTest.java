/*
 * Checks that MainActivity opens on BlankFragment and that the bottom navigation swaps the
 * container to ProfileFragment for the more item and back to BlankFragment for home. A saved
 * number is written first so both screens find a logged-in user.
 */
package com.wellenor.nala73.activities;

import static com.wellenor.nala73.StandInServer.prefs;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellenor.nala73.R;
import com.wellenor.nala73.StandInServer;
import com.wellenor.nala73.fragments.BlankFragment;
import com.wellenor.nala73.fragments.ProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void bottomNavigationSwitchesBetweenHomeAndProfile() {
        // commit is synchronous, so the number is stored before setup creates the fragments that
        // read it.
        prefs().edit().putString("number", "01711000001").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof BlankFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.more);
        // The fragment commit runs asynchronously, so the looper must idle before the container is
        // read; each switch is idled the same way.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ProfileFragment);

        navigation.setSelectedItemId(R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof BlankFragment);
    }
}
