package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Fresco's UiThreadImmediateExecutorService: runs a task at once when called on the
 * main thread, and otherwise posts it to the main thread.
 */
public final class UiThreadImmediateExecutorService implements Executor {
    private static final UiThreadImmediateExecutorService INSTANCE = new UiThreadImmediateExecutorService();

    private UiThreadImmediateExecutorService() {
    }

    public static UiThreadImmediateExecutorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
