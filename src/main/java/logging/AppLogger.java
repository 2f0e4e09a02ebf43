/*
 * Logs a throwable under one fixed tag, with its stack trace attached: at info level through i and
 * at error level through logException.
 */
package logging;

import android.util.Log;

/**
 * Writes caught exceptions to the device log.
 */
public final class AppLogger {

    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void i(Throwable t) {
        Log.i(TAG, t.toString(), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, t.toString(), t);
    }
}
