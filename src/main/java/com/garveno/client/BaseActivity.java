package com.garveno.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garveno.client.notifications.NotificationDispatcher;
import com.garveno.client.utils.AnalyticsTracker;

/**
 * Base activity. Every create resends the stored notification token, and analytics tracking
 * follows the start and stop of the activity.
 */
public class BaseActivity extends AppCompatActivity {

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
        // Tracking stops before super.onStop, mirroring onStart, where it begins after super.
        AnalyticsTracker.INSTANCE.onStop(this);
        super.onStop();
    }
}
