package com.garveno.client;

import android.os.Bundle;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, so it goes through the framework
 * fragment manager.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
