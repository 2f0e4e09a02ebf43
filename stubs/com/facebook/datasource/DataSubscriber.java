package com.facebook.datasource;

/**
 * Stand-in for Fresco's DataSubscriber: told when a data source has a result or has failed.
 */
public interface DataSubscriber<T> {

    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
