package com.crashlytics.android.answers;

import backoff.CompositeBackoff;

/**
 * Stand-in for Crashlytics Answers' RetryManager: canRetry(now) tells whether the backoff's delay
 * since the last failed attempt (recordRetry) has passed; reset() starts over. Times are
 * System.nanoTime values.
 */
final class RetryManager {
    private final CompositeBackoff backoff;
    private long lastFailure;
    private int failures;

    RetryManager(CompositeBackoff backoff) {
        this.backoff = backoff;
    }

    boolean canRetry(long nowNanos) {
        return failures == 0 || nowNanos - lastFailure >= backoff.delayMillis(failures) * 1000000L;
    }

    void reset() {
        failures = 0;
    }

    void recordRetry(long nowNanos) {
        lastFailure = nowNanos;
        failures++;
    }
}
