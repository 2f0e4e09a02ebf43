/*
 * Watches for calls from numbers that match a NumberMatcher pattern through two paths: a broadcast
 * receiver for ringing calls and a content observer that rescans the call log. startDetection must
 * run first; it registers both and scans once. Both paths meet in onNumberDetected. A ringing call
 * that matches the current matcher or any earlier replaced matcher is ended. Each number matching
 * the current matcher is reported once to the listener, until destroy unregisters everything and
 * resets the state.
 */
package app.call;

import android.content.Context;
import android.content.IntentFilter;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.garveno.client.GarvenoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public enum CallInterceptor {
    INSTANCE;

    private volatile boolean isRunning = false;
    /**
     * Matchers replaced by later startDetection calls; they still end ringing calls but never
     * trigger the listener.
     */
    private List<NumberMatcher> blockedMatchers = new ArrayList<NumberMatcher>();
    /**
     * Numbers already reported to the listener, used as a set (key and value are the same string),
     * so each number is reported at most once until destroy.
     */
    private ConcurrentHashMap<String,Object> reportedNumbers = new ConcurrentHashMap<String,Object>();
    private CallListener listener;
    private CallLogObserver observer;
    private CallStateReceiver callReceiver;
    /**
     * Log entries dated after this millisecond time are scanned; it starts at 0, so the first scan
     * covers the whole log unless setLastScanTime runs first.
     */
    private long lastScanTime;
    private NumberMatcher matcher;

    public synchronized void setLastScanTime(long ts) {
        lastScanTime = ts;
    }

    /**
     * The first call registers the receiver and observer and stores the callback. A later call
     * while running keeps the first listener, moves the current matcher into blockedMatchers and
     * installs m in its place. Both branches end with a log scan.
     */
    public synchronized void startDetection(CallListener callback, NumberMatcher m) {
        Context context = com.garveno.client.GarvenoApplication.getContext();
        if (!isRunning) {
            isRunning = true;
            listener = callback;
            matcher = m;

            callReceiver = new CallStateReceiver(context);
            observer = new CallLogObserver(this);
            context.registerReceiver(callReceiver, new IntentFilter(
                    TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            context.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, observer);
        } else {
            blockedMatchers.add(matcher);
            matcher = m;
        }

        // Scanning on every call picks up calls logged since lastScanTime, such as those from
        // while detection was off.
        scanCallLog();
    }

    /**
     * Unregisters both callbacks and resets the matchers and the reported set; an
     * IllegalArgumentException from unregisterReceiver is swallowed. lastScanTime is kept, so a
     * restart scans only from the last scan time.
     */
    public synchronized void destroy() {
        Context context = GarvenoApplication.getContext();
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        try {
            if (callReceiver != null)
                context.unregisterReceiver(callReceiver);
        } catch (IllegalArgumentException iae) {

        }
        isRunning = false;
        observer = null;
        callReceiver = null;
        blockedMatchers.clear();
        reportedNumbers.clear();
        matcher = null;
    }

    /**
     * The receiver feeds this with CALL_INTERCEPT and the log scan with LOG. A LOG match is only
     * reported, while a CALL_INTERCEPT match also ends the ringing call. putIfAbsent returns null
     * only on first insertion, so a number seen ringing and later found in the log is reported
     * once.
     */
    protected synchronized void onNumberDetected(final String number, CallAction action) {
        if (number == null) {
            return;
        }
        if (!isRunning) {
            return;
        }
        if (matcher.matches(number)) {
            if (action.equals(CallAction.CALL_INTERCEPT)) {
                callReceiver.endCall();
            }
            if (reportedNumbers.putIfAbsent(number, number) == null) {
                listener.onCallMatched(number, action);
            }
        } else {
            // A number missing the current matcher is checked against older matchers only for
            // ringing calls, and it is never reported.
            for (NumberMatcher m : blockedMatchers) {
                if (action.equals(CallAction.CALL_INTERCEPT)) {
                    if (m.matches(number)) {
                        callReceiver.endCall();
                    }
                }
            }
        }
    }

    protected synchronized void scanCallLog() {
        Context context = com.garveno.client.GarvenoApplication.getContext();
        if (!isRunning) {
            return;
        }
        // Taken before the query, so the next scan's window starts where this one began rather
        // than after entries written during the query; repeats are absorbed by reportedNumbers.
        long scanTime = System.currentTimeMillis();
        List<String> numbers = CallLogReader.queryNumbersSince(
                CallLog.Calls.CONTENT_URI, context.getContentResolver(), lastScanTime);
        lastScanTime = scanTime;
        for (String number : numbers) {
            onNumberDetected(number, CallAction.LOG);
        }
    }

    /**
     * CALL_INTERCEPT marks a number from a ringing-call broadcast, LOG one found in the call log.
     */
    public enum CallAction {
        CALL_INTERCEPT,
        LOG
    }
}
