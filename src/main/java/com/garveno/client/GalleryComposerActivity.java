/*
 * Adds GalleryFragment only on a fresh start and passes a successful upload result from
 * PhotoUploadActivity on as its own result before closing.
 */
package com.garveno.client;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts GalleryFragment. Returns RESULT_OK once the chosen image has been handed to
 * PhotoUploadActivity and published.
 */
public class GalleryComposerActivity extends BaseActivity {
    /**
     * GalleryFragment starts the upload through this activity with this code, so the result
     * arrives in onActivityResult here.
     */
    static final int UPLOAD_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GalleryFragment()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled upload leaves this screen open for another choice.
        if (requestCode == UPLOAD_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
