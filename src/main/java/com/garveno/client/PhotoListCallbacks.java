package com.garveno.client;

/**
 * Told when a photo list comes to rest at its top or leaves it.
 */
public interface PhotoListCallbacks {
    void onScrolledToTop();

    void onScrolledFromTop();
}
