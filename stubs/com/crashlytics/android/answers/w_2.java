package com.crashlytics.android.answers;

import backoff.CompositeBackoff;

/**
 * Stand-in for Crashlytics Answers' RetryManager: u(now) tells whether the backoff's delay since
 * the last failed attempt (v) has passed; reset() starts over. Times are System.nanoTime values.
 */
final class w_2 {
    private final CompositeBackoff backoff;
    private long lastFailure;
    private int failures;

    w_2(CompositeBackoff backoff) {
        this.backoff = backoff;
    }

    boolean u(long nowNanos) {
        return failures == 0 || nowNanos - lastFailure >= backoff.delayMillis(failures) * 1000000L;
    }

    void reset() {
        failures = 0;
    }

    void v(long nowNanos) {
        lastFailure = nowNanos;
        failures++;
    }
}
