/*
 * Hosts the bottom navigation and keeps one fragment in frameLayout: the more item shows
 * ProfileFragment and every other item shows BlankFragment.
 */
package com.wellenor.nala73.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellenor.nala73.R;
import com.wellenor.nala73.fragments.BlankFragment;
import com.wellenor.nala73.fragments.ProfileFragment;

public class MainActivity extends AppCompatActivity {
    BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Each selection builds a new fragment instance, so nothing carries over between switches;
        // returning true marks the item as selected.
        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.more) {
                loadFragment(new ProfileFragment());
            } else {
                loadFragment(new BlankFragment());
            }
            return true;
        });

        // On recreation the fragment manager restores the fragment that was shown, and loading
        // home here would replace it.
        if (savedInstanceState == null) {
            loadFragment(new BlankFragment());
        }
    }

    private void loadFragment(Fragment fragment) {
        // No addToBackStack, so back does not step through earlier tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }
}
