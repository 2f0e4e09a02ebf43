package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import app.feed.PhotoFeedAdapter;
import app.support.IntentFactory;

/**
 * The launcher: hosts the home feed of nearby photos.
 */
public class GarvenoMainActivity extends BaseActivity implements PhotoFeedAdapter.UserClickListener, UserActionListener {

    /**
     * True while a permission request is open; the feed waits for it before it loads.
     */
    public static volatile boolean permissionRequestPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_container, new HomeFeedFragment(), "home_feed");
            fragmentTransaction.commit();
        }
    }

    /**
     * Opens the sign-up screen.
     */
    public void openSignIn() {
        startActivity(IntentFactory.setupIntent(this));
    }

    @Override
    public void onUserClick(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
    }

    @Override
    public void onUserClicked(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
    }

    @Override
    public void onHashtagClicked(String hashtag) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, hashtag);
        intent.putExtra("extra_query_type", SearchResultsActivity.SearchType.HASHTAG);
        startActivity(intent);
    }
}
