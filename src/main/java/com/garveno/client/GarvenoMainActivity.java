/*
 * On a fresh start it records whether location permission is missing, asks for location, fetches
 * the signed-in user's info, adds HomeFeedFragment under the tag "home_feed" and shows the launch
 * invite when one is offered. The static permissionRequestPending flag is cleared in
 * onRequestPermissionsResult before LocationHelper handles the result. The options menu sends a
 * submitted search to SearchResultsActivity and opens the profile, business pitch and settings
 * screens.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.invite.InviteDialogFragment;
import app.invite.InviteShareHelper;
import app.support.IntentFactory;
import com.garveno.client.global.AppSession;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.LocationHelper;

/**
 * The launcher: hosts the home feed of nearby photos.
 */
public class GarvenoMainActivity extends BaseActivity {

    /**
     * True while a permission request is open; the feed waits for it before it loads.
     */
    public static volatile boolean permissionRequestPending = false;

    /**
     * The same helper asks for location in onCreate and later receives the permission result, so
     * it must live as long as the activity.
     */
    private final LocationHelper locationHelper = new LocationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        // After a recreate the fragment manager restores the feed, so the request, the fetch and
        // the invite are not repeated.
        if (savedInstanceState == null) {
            // Set before the feed fragment is added, so the feed already sees a pending request on
            // its first load.
            permissionRequestPending = !locationHelper.hasLocationPermission(this);
            locationHelper.requestLocation(this);
            // My own profile fills the followees, so follow boxes opened from here are checked for them.
            AppSession.INSTANCE.fetchUserInfo();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_container, new HomeFeedFragment(), "home_feed");
            fragmentTransaction.commit();
            // Null means no invite is due, and nothing is shown.
            InviteDialogFragment inviteDialog = InviteShareHelper.maybeShowAppLaunchInvite();
            if (inviteDialog != null) {
                inviteDialog.show(getSupportFragmentManager(), "app_launch_invite");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The search box opens the nearby photos matching the words typed.
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is tracked before the results screen opens.
                AnalyticsTracker.INSTANCE.trackSearch(query);
                startActivity(new Intent(GarvenoMainActivity.this, SearchResultsActivity.class)
                        .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
                // Returning true marks the submit as handled, so the SearchView does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; nothing is
                // done per keystroke.
                return false;
            }
        });
        return true;
    }

    /**
     * Opens my business profile, the business directory pitch or the settings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.my_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.business_pitch:
                AnalyticsTracker.INSTANCE.trackBusinessPitch();
                startActivity(new Intent(this, DesiDirIntroActivity.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                // Items not listed here fall through to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared for any request code, before LocationHelper sees the result.
        permissionRequestPending = false;
        locationHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Opens the sign-up screen.
     */
    public void openSignIn() {
        startActivity(IntentFactory.setupIntent(this));
    }
}
