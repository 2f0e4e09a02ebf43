/*
 * Hosts an EditPhotoFragment for a Photo passed as a parcelable in the intent extras, under
 * "bundle_edit_photo_key". The fragment reports back through EditPhotoListener, and the activity
 * turns cancel or save into RESULT_CANCELED or RESULT_OK before finishing. A new intent replaces
 * the fragment with one for the new photo.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import com.garveno.client.global.Photo;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class PhotoEditActivity extends BaseActivity implements EditPhotoFragment.EditPhotoListener {

    /**
     * Holds the fragment most recently created by showEditFragment; it stays null after a restore,
     * because readEditPhoto is skipped then.
     */
    EditPhotoFragment editFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        toolbar.setTitle(getString(R.string.publisher_edit_photo));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // A fragment the system restored keeps its photo and the caption typed so far.
        if (savedInstanceState == null) readEditPhoto(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the launch intent.
        readEditPhoto(intent);
    }

    private void showEditFragment(Photo photo) {

        editFragment = EditPhotoFragment.newInstance(photo);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the fragment of an earlier photo.
        fragmentTransaction.replace(R.id.fragment_container, editFragment);
        fragmentTransaction.commit();
        // Runs the transaction synchronously, so editFragment is attached when this returns.
        fragmentManager.executePendingTransactions();
    }

    private void readEditPhoto(Intent intent) {
        Bundle arguments = intent.getExtras();
        // Without the key nothing is shown and the activity stays open; a key holding null
        // finishes it.
        if (arguments.containsKey("bundle_edit_photo_key")) {

            Photo photo = arguments.getParcelable("bundle_edit_photo_key");
            if (photo == null) {
                finish();
                return;
            }
            showEditFragment(photo);
        }
    }

    @Override
    public void onCancelEdit() {
        // Cancelling reports RESULT_CANCELED to the caller that started this for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onEditSaved() {
        // Saving reports RESULT_OK, the only success result this activity sets.
        setResult(RESULT_OK);
        finish();
    }
}
