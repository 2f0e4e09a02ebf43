package com.garveno.client;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garveno.client.notifications.NotificationDispatcher;
import com.garveno.client.utils.AnalyticsTracker;

import account.PhoneAccount;

/**
 * The application: keeps the context that the app's helpers reach statically and makes the start-up calls.
 */
public class GarvenoApplication extends Application {

    private static Context context;
    private static boolean testMode;

    public static Context getContext() {
        return context;
    }

    /** True in a debuggable build. */
    public static boolean isTestMode() {
        return testMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        testMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Fresco.initialize(this);
        AnalyticsTracker.INSTANCE.initialize();
        PhoneAccount.INSTANCE.initialize();
        NotificationDispatcher.INSTANCE.scheduleFeedCheck(this);
    }
}
