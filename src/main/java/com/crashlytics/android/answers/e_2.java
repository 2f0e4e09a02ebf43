package com.crashlytics.android.answers;

import android.content.Context;

import events.CrashListener;
import app.settings.SettingsConfig;
import transform.EventTransform;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Routes events and lifecycle calls to the current strategy Wm, always from tasks handed to Wl.
 * Any exception is caught and reported via Fabric.getLogger(), never rethrown.
 */
final class e_2 implements CrashListener {
    /**
     * Starts as the no-op l_2, so events logged before enable() are dropped. It is read and
     * replaced only inside tasks run on Wl.
     */
    ab_2 Wm = new l_2();
    private final io.fabric.sdk.android.Kit Wg;
    private final Context context;
    private final f_2 Wh;
    private final af_2 Wi;
    private final EventTransform Wj;
    final ScheduledExecutorService Wl;
    private final p_2 Wk;

    public e_2(io.fabric.sdk.android.Kit kit, Context context, f_2 settingsProvider, af_2 configProvider, EventTransform eventTransform, ScheduledExecutorService executor, p_2 eventFilter) {
        this.Wg = kit;
        this.context = context;
        this.Wh = settingsProvider;
        this.Wi = configProvider;
        this.Wj = eventTransform;
        this.Wl = executor;
        this.Wk = eventFilter;
    }

    public void a(final ac_2.a_2 event) {
        a(event, false, false);
    }

    /**
     * Records the event and then flushes, both in one task without waiting.
     */
    public void b(final ac_2.a_2 event) {
        a(event, false, true);
    }

    /**
     * Blocks the caller until the event is recorded.
     */
    public void c(final ac_2.a_2 event) {
        a(event, true, false);
    }

    public void a(final SettingsConfig settings, final String sessionId) {
        d(new Runnable() {
            @Override
            public void run() {
                try {
                    Wm.a(settings, sessionId);
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        });
    }

    public void disable() {
        d(new Runnable() {
            @Override
            public void run() {
                try {
                    // Swap to the no-op first so the old strategy gets lB() only once it is no
                    // longer current.
                    final ab_2 oldStrategy = Wm;
                    Wm = new l_2();
                    oldStrategy.lB();
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        });
    }

    @Override
    public void onCrash(String sessionId) {
        d(new Runnable() {
            @Override
            public void run() {
                try {
                    Wm.lA();
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        });
    }

    public void enable() {
        d(new Runnable() {
            @Override
            public void run() {
                try {
                    final ad_2 config = Wi.lM();
                    final y_2 monitor = Wh.lt();

                    // This object is registered with the monitor before the new strategy takes
                    // over.
                    monitor.a(e_2.this);

                    // If lM() or lt() throws, the previous strategy stays in place.
                    Wm = new m_2(Wg, context, Wl, monitor, Wj, config, Wk);
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        });
    }

    public void ls() {
        d(new Runnable() {
            @Override
            public void run() {
                try {
                    Wm.lC();
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        });
    }

    void a(final ac_2.a_2 event, boolean blocking, final boolean flush) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Wm.d(event);

                    // The flush runs in the same task after d(event), so it includes this event.
                    if (flush) {
                        Wm.lC();
                    }
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger();
                }
            }
        };

        if (blocking) {
            c(task);
        } else {
            d(task);
        }
    }

    // Runs the task on the executor and waits for it to finish.
    private void c(Runnable runnable) {
        try {
            // get() waits for the task. A rejected submit or an interrupted wait is reported and
            // swallowed.
            Wl.submit(runnable).get();
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger();
        }
    }

    // Hands the task to the executor without waiting.
    private void d(Runnable runnable) {
        try {
            // If the executor rejects the task, it is dropped after reporting.
            Wl.submit(runnable);
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger();
        }
    }
}
