package com.crashlytics.android.answers;

import android.content.Context;

import events.EventsStorageListener;
import app.settings.SettingsConfig;
import network.HttpRequestFactory;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Routes events and lifecycle calls to the current strategy, always from tasks handed to the
 * executor.
 * Any exception is caught and dropped, never rethrown.
 */
final class AnswersEventsHandler implements EventsStorageListener {
    /**
     * Starts as the no-op DisabledSessionAnalyticsManagerStrategy, so events logged before enable()
     * are dropped. It is read and replaced only inside tasks run on the executor.
     */
    SessionAnalyticsManagerStrategy strategy = new DisabledSessionAnalyticsManagerStrategy();
    private final io.fabric.sdk.android.Kit kit;
    private final Context context;
    private final AnswersFilesManagerProvider filesManagerProvider;
    private final SessionMetadataCollector metadataCollector;
    private final HttpRequestFactory httpRequestFactory;
    final ScheduledExecutorService executor;
    private final FirebaseAnalyticsApiAdapter firebaseAnalyticsApiAdapter;

    public AnswersEventsHandler(io.fabric.sdk.android.Kit kit, Context context, AnswersFilesManagerProvider filesManagerProvider, SessionMetadataCollector metadataCollector, HttpRequestFactory httpRequestFactory, ScheduledExecutorService executor, FirebaseAnalyticsApiAdapter firebaseAnalyticsApiAdapter) {
        this.kit = kit;
        this.context = context;
        this.filesManagerProvider = filesManagerProvider;
        this.metadataCollector = metadataCollector;
        this.httpRequestFactory = httpRequestFactory;
        this.executor = executor;
        this.firebaseAnalyticsApiAdapter = firebaseAnalyticsApiAdapter;
    }

    public void processEventAsync(final SessionEvent.Builder event) {
        processEvent(event, false, false);
    }

    /**
     * Records the event and then flushes, both in one task without waiting.
     */
    public void processEventAsyncAndFlush(final SessionEvent.Builder event) {
        processEvent(event, false, true);
    }

    /**
     * Blocks the caller until the event is recorded.
     */
    public void processEventSync(final SessionEvent.Builder event) {
        processEvent(event, true, false);
    }

    public void setAnalyticsSettingsData(final SettingsConfig settings, final String sessionId) {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    strategy.setAnalyticsSettingsData(settings, sessionId);
                } catch (Exception e) {
                }
            }
        });
    }

    public void disable() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Swap to the no-op first so the old strategy gets deleteAllEvents() only once it
                    // is no longer current.
                    final SessionAnalyticsManagerStrategy oldStrategy = strategy;
                    strategy = new DisabledSessionAnalyticsManagerStrategy();
                    oldStrategy.deleteAllEvents();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onRollOver(String rolledOverFile) {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    strategy.sendEvents();
                } catch (Exception e) {
                }
            }
        });
    }

    public void enable() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final SessionEventMetadata metadata = metadataCollector.getMetadata();
                    final SessionAnalyticsFilesManager filesManager = filesManagerProvider.getAnalyticsFilesManager();

                    // This object is registered with the files manager before the new strategy
                    // takes over.
                    filesManager.registerRollOverListener(AnswersEventsHandler.this);

                    // If getMetadata() or getAnalyticsFilesManager() throws, the previous strategy
                    // stays in place.
                    strategy = new EnabledSessionAnalyticsManagerStrategy(kit, context, executor, filesManager, httpRequestFactory, metadata, firebaseAnalyticsApiAdapter);
                } catch (Exception e) {
                }
            }
        });
    }

    public void flushEvents() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    strategy.rollFileOver();
                } catch (Exception e) {
                }
            }
        });
    }

    void processEvent(final SessionEvent.Builder event, boolean blocking, final boolean flush) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    strategy.processEvent(event);

                    // The flush runs in the same task after processEvent(event), so it includes this
                    // event.
                    if (flush) {
                        strategy.rollFileOver();
                    }
                } catch (Exception e) {
                }
            }
        };

        if (blocking) {
            executeSync(task);
        } else {
            executeAsync(task);
        }
    }

    // Runs the task on the executor and waits for it to finish.
    private void executeSync(Runnable runnable) {
        try {
            // get() waits for the task. A rejected submit or an interrupted wait is swallowed.
            executor.submit(runnable).get();
        } catch (Exception e) {
        }
    }

    // Hands the task to the executor without waiting.
    private void executeAsync(Runnable runnable) {
        try {
            // If the executor rejects the task, it is dropped.
            executor.submit(runnable);
        } catch (Exception e) {
        }
    }
}
