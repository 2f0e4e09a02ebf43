package io.fabric.sdk.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Fabric's ActivityLifecycleManager; b_2 is its Callbacks class, whose methods do
 * nothing until overridden.
 */
public final class a_2 {

    private a_2() {
    }

    public abstract static class b_2 {

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    }
}
