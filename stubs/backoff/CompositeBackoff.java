package backoff;

import com.crashlytics.android.answers.RandomBackoff;

/**
 * Stand-in for Fabric's RetryState: a backoff's delays, grown no further than a retry limit.
 */
public final class CompositeBackoff {
    private final RandomBackoff backoff;
    private final RetryLimit retryLimit;

    public CompositeBackoff(RandomBackoff backoff, RetryLimit retryLimit) {
        this.backoff = backoff;
        this.retryLimit = retryLimit;
    }

    public long delayMillis(int retries) {
        return backoff.delayMillis(retryLimit.capped(retries));
    }
}
