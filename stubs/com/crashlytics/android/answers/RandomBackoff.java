package com.crashlytics.android.answers;

import backoff.ExponentialBackoff;

import java.util.Random;

/**
 * Stand-in for Crashlytics Answers' RandomBackoff: the delays of a backoff, each moved by up to
 * the given share (jitter) up or down.
 */
public final class RandomBackoff {
    private final ExponentialBackoff backoff;
    private final double jitter;
    private final Random random = new Random();

    public RandomBackoff(ExponentialBackoff backoff, double jitter) {
        this.backoff = backoff;
        this.jitter = jitter;
    }

    public long delayMillis(int retries) {
        double factor = 1 - jitter + 2 * jitter * random.nextDouble();
        return (long) (backoff.delayMillis(retries) * factor);
    }
}
