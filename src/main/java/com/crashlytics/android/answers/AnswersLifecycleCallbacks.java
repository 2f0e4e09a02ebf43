/*
 * Maps each activity lifecycle callback except creation to a SessionEvent type, which it passes
 * with the activity to the analytics manager. On resume and pause the background manager is told
 * only after the event is logged. Resume cancels any pending background notification, and pause
 * arms one that fires five seconds later.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Forwards activity lifecycle steps to the analytics manager. Resume and pause also drive the
 * background manager's timer.
 */
final class AnswersLifecycleCallbacks extends io.fabric.sdk.android.ActivityLifecycleManager.Callbacks {
    private final SessionAnalyticsManager analyticsManager;
    private final BackgroundManager backgroundManager;

    public AnswersLifecycleCallbacks(SessionAnalyticsManager analyticsManager, BackgroundManager backgroundManager) {
        this.analyticsManager = analyticsManager;
        this.backgroundManager = backgroundManager;
    }

    /**
     * No event is logged for creation, so the first event an activity yields is START.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        analyticsManager.onLifecycle(activity, SessionEvent.Type.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        analyticsManager.onLifecycle(activity, SessionEvent.Type.RESUME);

        // Cancels a background notification still pending from an earlier pause.
        backgroundManager.onActivityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        analyticsManager.onLifecycle(activity, SessionEvent.Type.PAUSE);

        // Skipped when flushing on background is off, or when the app is already marked as in
        // background.
        backgroundManager.onActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        analyticsManager.onLifecycle(activity, SessionEvent.Type.STOP);
    }
}
