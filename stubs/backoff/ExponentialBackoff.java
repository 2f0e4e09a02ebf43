package backoff;

/**
 * Stand-in for Fabric's ExponentialBackoff: after n failures wait base * power^n milliseconds.
 */
public final class ExponentialBackoff {
    private final long baseMillis;
    private final int power;

    public ExponentialBackoff(long baseMillis, int power) {
        this.baseMillis = baseMillis;
        this.power = power;
    }

    public long delayMillis(int retries) {
        return (long) (baseMillis * Math.pow(power, retries));
    }
}
