package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Forwards activity lifecycle steps to Wd. Resume and pause also drive the background timer in Wt.
 */
final class g_2 extends io.fabric.sdk.android.ActivityLifecycleManager.Callbacks {
    private final aa_2 Wd;
    private final k_2 Wt;

    public g_2(aa_2 sessionAnalyticsManager, k_2 backgroundManager) {
        this.Wd = sessionAnalyticsManager;
        this.Wt = backgroundManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        Wd.a(activity, ac_2.b_2.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Wd.a(activity, ac_2.b_2.RESUME);

        // A resume cancels any pending background notification.
        Wt.lx();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Wd.a(activity, ac_2.b_2.PAUSE);

        // A pause may schedule a background notification.
        Wt.ly();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Wd.a(activity, ac_2.b_2.STOP);
    }
}
