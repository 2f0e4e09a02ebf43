package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class k_2 {
    private final List<a_2> WA = new ArrayList<>();
    private final ScheduledExecutorService Wz;

    private volatile boolean WB = true;
    final AtomicReference<ScheduledFuture<?>> WC = new AtomicReference<>();
    /**
     * Starts true, so a pause before any resume is ignored. It allows only one notification per
     * trip to the background.
     */
    boolean WD = true;

    public k_2(ScheduledExecutorService executor) {
        this.Wz = executor;
    }

    public void ar(boolean flush) {
        this.WB = flush;
    }

    private void lw() {
        // Runs on the Wz thread when the scheduled task fires.
        for (a_2 listener : WA) {
            listener.lz();
        }
    }

    public void a(a_2 listener) {
        WA.add(listener);
    }

    public void lx() {
        WD = false;

        // cancel a possible pending notification
        final ScheduledFuture<?> oldTask = WC.getAndSet(null);
        if (oldTask != null) {
            // Cancels without interrupting. A task already running still notifies listeners.
            oldTask.cancel(false);
        }
    }

    public void ly() {
        // someone can disable this and bypass the scheduling completely
        if (!WB) {
            return;
        }

        // only handle going into background, once
        if (WD) {
            return;
        }

        WD = true;

        try {
            // schedule the background notification
            WC.compareAndSet(null, Wz.schedule(new Runnable() {
                @Override
                public void run() {
                    // Cleared before notifying, so a later resume finds nothing to cancel.
                    WC.set(null);
                    lw();
                }
            }, 5000, TimeUnit.MILLISECONDS));
        } catch (RejectedExecutionException e) {
            // WD stays true, so this pause produces no notification and later pauses are ignored
            // until the next resume.
            io.fabric.sdk.android.Fabric.getLogger();
        }
    }

    public interface a_2 {
        void lz();
    }
}
