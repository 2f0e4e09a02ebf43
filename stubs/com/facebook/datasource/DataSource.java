package com.facebook.datasource;

import java.util.concurrent.Executor;

/**
 * Stand-in for Fresco's DataSource: the one result (or failure) of a fetch, handed to the
 * subscribers on their executors when it is finished.
 */
public interface DataSource<T> {

    boolean isFinished();

    /**
     * The result, as a handle that the caller owns and closes; null before it is finished or on
     * failure.
     */
    T getResult();

    Throwable getFailureCause();

    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);

    /**
     * Releases the result and drops the subscribers that were not told yet.
     */
    void close();
}
