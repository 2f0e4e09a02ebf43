package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import app.feed.PhotoFeedAdapter;
import app.support.IntentFactory;

/**
 * Shows one photo, given by the "bundle_single_photo_key" extra.
 */
public class SinglePhotoActivity extends BaseActivity implements UserActionListener, PhotoFeedAdapter.UserClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("bundle_single_photo_key", getIntent().getStringExtra("bundle_single_photo_key"));
            SinglePhotoFragment fragment = new SinglePhotoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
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
