/*
 * Hosts a ProfileFragment for the author id in the launching intent's extras, and finishes at once
 * if there is none. It handles two listener interfaces: a tapped user through either of them opens
 * that user's profile through IntentFactory, and a tapped hashtag opens SearchResultsActivity as a
 * hashtag search.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.feed.PhotoFeedAdapter;
import app.support.IntentFactory;

public class UserProfileActivity extends BaseActivity implements UserActionListener, PhotoFeedAdapter.UserClickListener {


    ProfileFragment profileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras; a missing author id ends the activity before any fragment
        // is added.
        Bundle extras = getIntent().getExtras();
        String authorId = extras.getString("bundle_author_id_key");
        if (authorId == null) {
            finish();
            return;
        }

        profileFragment = ProfileFragment.newInstance(authorId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The "profile_them" tag lets this fragment be looked up later by tag. It replaces a
        // fragment the system restored.
        transaction.replace(android.R.id.content, profileFragment, "profile_them");
        transaction.commit();
        // Applies the replace at once, so the fragment is attached when onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onUserClicked(String userHandle) {
        startActivity(IntentFactory.userProfileIntent(this, userHandle));
    }

    @Override
    public void onHashtagClicked(String value) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, value);
        // The query type marks the search as a hashtag search for SearchResultsActivity.
        intent.putExtra("extra_query_type", SearchResultsActivity.SearchType.HASHTAG);
        startActivity(intent);
    }

    @Override
    public void onUserClick(String authorId) {
        startActivity(IntentFactory.userProfileIntent(this, authorId));
    }
}
