package io.fabric.sdk.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Fabric's ActivityLifecycleManager; its Callbacks class has methods that do
 * nothing until overridden.
 */
public final class ActivityLifecycleManager {

    private ActivityLifecycleManager() {
    }

    public abstract static class Callbacks {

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
