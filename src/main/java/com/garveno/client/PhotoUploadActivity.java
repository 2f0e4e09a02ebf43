/*
 * Lets a signed-in user publish a photo whose Uri, and optionally a source id, come from the
 * intent extras. Logged-out users are sent to the setup screen, and the activity finishes. The
 * photo is shown in an UploadFileFragment, and the fragment's onPublish callback ends the activity
 * with RESULT_OK.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

import app.support.IntentFactory;
import com.garveno.client.global.AppSession;

public class PhotoUploadActivity extends BaseActivity implements UploadFileFragment.PublishListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a logged-out user never sees the upload layout.
        if (!AppSession.INSTANCE.isLoggedIn()) {
            openSignIn();
            finish();
            return;
        }

        setContentView(R.layout.upload_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.publisher_publish);

        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_close_24px));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.white));

        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // A fragment the system restored keeps its photo and the caption typed so far.
        if (savedInstanceState == null) handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // handleIntent repeats the login check, because this path does not pass through onCreate's
        // check.
        handleIntent(intent);
    }

    private void showUploadFragment(Uri photoUri, String sourceId) {

        UploadFileFragment uploadFileFragment = UploadFileFragment.newInstance(photoUri, sourceId);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the fragment of an earlier photo.
        fragmentTransaction.replace(R.id.fragment_container, uploadFileFragment, "upload_fragment");
        fragmentTransaction.commit();
        // Runs the transaction synchronously, so the fragment is attached when this method
        // returns.
        fragmentManager.executePendingTransactions();
    }

    private void handleIntent(Intent intent) {
        Bundle arguments = intent.getExtras();

        if (!AppSession.INSTANCE.isLoggedIn()) {
            openSignIn();
            finish();
            return;
        }

        // Source id defaults to "Unknown" when the extra is absent.
        String sourceId = "Unknown";
        if (arguments.containsKey("bundle_source_key"))
            sourceId = arguments.getString("bundle_source_key");
        // Without a photo key nothing is shown; a key holding a null Uri finishes the activity.
        if (arguments.containsKey("bundle_photo_id_key")) {
            final Uri photoUri = arguments.getParcelable("bundle_photo_id_key");
            if (photoUri == null) {
                finish();
                return;
            }

            showUploadFragment(photoUri, sourceId);
        }
    }

    protected void openSignIn() {
        // Starts the setup screen built by IntentFactory; callers then finish this activity.
        startActivity(IntentFactory.setupIntent(this));
    }

    @Override
    public void onPublish() {
        // Publishing reports RESULT_OK and closes the activity.
        setResult(RESULT_OK);
        finish();
    }
}
