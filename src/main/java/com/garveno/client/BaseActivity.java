/*
 * Base activity that resends the stored notification token on creation and reports start and stop
 * to the analytics tracker. It also handles taps from feed content: a user tap opens that user's
 * profile, and a hashtag tap starts a hashtag search.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.feed.PhotoFeedAdapter;
import app.support.IntentFactory;
import com.garveno.client.notifications.NotificationDispatcher;
import com.garveno.client.utils.AnalyticsTracker;

public class BaseActivity extends AppCompatActivity implements PhotoFeedAdapter.UserClickListener, UserActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationDispatcher.INSTANCE.resendStoredToken();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.INSTANCE.onStart(this);
    }

    @Override
    protected void onStop() {
        // The tracker is told before super.onStop runs, the reverse of onStart, where it is told
        // after super.onStart.
        AnalyticsTracker.INSTANCE.onStop(this);
        super.onStop();
    }

    /**
     * Taps on a user in shown content open the user's profile; a tapped hashtag searches for it.
     */
    @Override
    public void onUserClick(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
    }

    /**
     * Builds the same profile intent as onUserClick, so both listener callbacks lead to the same
     * screen.
     */
    @Override
    public void onUserClicked(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
    }

    @Override
    public void onHashtagClicked(String hashtag) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, hashtag);
        // The query type extra marks the ACTION_SEARCH query as a hashtag rather than another
        // SearchType value.
        intent.putExtra("extra_query_type", SearchResultsActivity.SearchType.HASHTAG);
        startActivity(intent);
    }
}
