package com.garveno.client;

/**
 * Callback with an accept and a reject outcome.
 */
public interface PhotoListCallbacks {
    void onAccepted();

    void onRejected();
}
