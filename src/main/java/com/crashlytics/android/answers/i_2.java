package com.crashlytics.android.answers;

import backoff.CompositeBackoff;
import backoff.ExponentialBackoff;
import backoff.RetryLimit;
import events.FileUploader;

import java.io.File;
import java.util.List;

final class i_2 implements FileUploader {
    private final z_2 Wv;
    private final w_2 Ww;

    public static i_2 a(z_2 fileSender) {
        final ExponentialBackoff exponentialBackoff = new ExponentialBackoff(1000L, 8);
        final v_2 jitterBackoff = new v_2(exponentialBackoff, 0.1);
        final RetryLimit retryLimit = new RetryLimit(5);
        // The backoff from v_2 is combined with a five-retry limit.
        final CompositeBackoff compositeBackoff = new CompositeBackoff(jitterBackoff, retryLimit);
        final w_2 retryBackoff = new w_2(compositeBackoff);

        return new i_2(fileSender, retryBackoff);
    }

    i_2(z_2 fileSender, w_2 retryBackoff) {
        this.Wv = fileSender;
        this.Ww = retryBackoff;
    }

    @Override
    public boolean upload(List<File> files) {
        final long uptimeNanos = System.nanoTime();
        // When the backoff says not yet, no files are sent and false is returned.
        if (Ww.u(uptimeNanos)) {
            if (Wv.m(files)) {
                // On success the backoff is reset. On failure the same uptimeNanos is recorded, so
                // the next wait counts from this attempt.
                Ww.reset();
                return true;
            } else {
                Ww.v(uptimeNanos);
                return false;
            }
        } else {
            return false; // Do not retry at this time; try again later.
        }
    }
}
