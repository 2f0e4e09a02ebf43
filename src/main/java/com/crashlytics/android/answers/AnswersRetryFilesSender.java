/*
 * Wraps a SessionAnalyticsFilesSender so that each upload first passes a RetryManager check. The
 * build method gives that manager an ExponentialBackoff, wrapped in a RandomBackoff and combined
 * with a RetryLimit. The upload method sends only when the manager allows it at the current
 * System.nanoTime reading. A successful send resets the manager, and a failed send records that
 * time so that later calls can be held back.
 */
package com.crashlytics.android.answers;

import backoff.CompositeBackoff;
import backoff.ExponentialBackoff;
import backoff.RetryLimit;
import events.FileUploader;

import java.io.File;
import java.util.List;

final class AnswersRetryFilesSender implements FileUploader {
    private final SessionAnalyticsFilesSender filesSender;
    private final RetryManager retryManager;

    public static AnswersRetryFilesSender build(SessionAnalyticsFilesSender filesSender) {
        final ExponentialBackoff exponentialBackoff = new ExponentialBackoff(1000L, 8);
        final RandomBackoff jitterBackoff = new RandomBackoff(exponentialBackoff, 0.1);
        final RetryLimit retryLimit = new RetryLimit(5);
        // The backoff from RandomBackoff is combined with a five-retry limit.
        final CompositeBackoff compositeBackoff = new CompositeBackoff(jitterBackoff, retryLimit);
        final RetryManager retryManager = new RetryManager(compositeBackoff);

        return new AnswersRetryFilesSender(filesSender, retryManager);
    }

    AnswersRetryFilesSender(SessionAnalyticsFilesSender filesSender, RetryManager retryManager) {
        this.filesSender = filesSender;
        this.retryManager = retryManager;
    }

    @Override
    public boolean upload(List<File> files) {
        // A single reading serves both the canRetry check and recordRetry, so a failure is logged
        // at the same instant that was checked.
        final long uptimeNanos = System.nanoTime();
        if (retryManager.canRetry(uptimeNanos)) {
            if (filesSender.send(files)) {
                // Resetting after a success means the next failure is handled fresh rather than
                // carrying earlier failed attempts.
                retryManager.reset();
                return true;
            } else {
                retryManager.recordRetry(uptimeNanos);
                return false;
            }
        } else {
            return false; // Do not retry at this time; try again later.
        }
    }
}
