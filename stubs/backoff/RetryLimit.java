package backoff;

/**
 * Stand-in for Fabric's DefaultRetryPolicy: the delay grows for at most the given number of
 * retries and then stays.
 */
public final class RetryLimit {
    private final int maxRetries;

    public RetryLimit(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int capped(int retries) {
        return Math.min(retries, maxRetries);
    }
}
