/*
 * Passes the photo key extra through unchanged to a SinglePhotoFragment that fills the whole
 * content area.
 */
package com.garveno.client;

import android.os.Bundle;

/**
 * Shows one photo, given by the "bundle_single_photo_key" extra.
 */
public class SinglePhotoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a restore, the fragment manager brings back the earlier fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("bundle_single_photo_key", getIntent().getStringExtra("bundle_single_photo_key"));
            SinglePhotoFragment fragment = new SinglePhotoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
