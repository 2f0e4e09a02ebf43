package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class BackgroundManager {
    private final List<Listener> listeners = new ArrayList<>();
    private final ScheduledExecutorService executor;

    private volatile boolean flushOnBackground = true;
    final AtomicReference<ScheduledFuture<?>> backgroundFutureRef = new AtomicReference<>();
    /**
     * Starts true, so a pause before any resume is ignored. It allows only one notification per
     * trip to the background.
     */
    boolean inBackground = true;

    public BackgroundManager(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void setFlushOnBackground(boolean flush) {
        this.flushOnBackground = flush;
    }

    private void notifyBackground() {
        // Runs on the executor thread when the scheduled task fires.
        for (Listener listener : listeners) {
            listener.onBackground();
        }
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void onActivityResumed() {
        inBackground = false;

        // cancel a possible pending notification
        final ScheduledFuture<?> oldTask = backgroundFutureRef.getAndSet(null);
        if (oldTask != null) {
            // Cancels without interrupting. A task already running still notifies listeners.
            oldTask.cancel(false);
        }
    }

    public void onActivityPaused() {
        // someone can disable this and bypass the scheduling completely
        if (!flushOnBackground) {
            return;
        }

        // only handle going into background, once
        if (inBackground) {
            return;
        }

        inBackground = true;

        try {
            // schedule the background notification
            backgroundFutureRef.compareAndSet(null, executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Cleared before notifying, so a later resume finds nothing to cancel.
                    backgroundFutureRef.set(null);
                    notifyBackground();
                }
            }, 5000, TimeUnit.MILLISECONDS));
        } catch (RejectedExecutionException e) {
            // inBackground stays true, so this pause produces no notification and later pauses are
            // ignored until the next resume.
        }
    }

    public interface Listener {
        void onBackground();
    }
}
