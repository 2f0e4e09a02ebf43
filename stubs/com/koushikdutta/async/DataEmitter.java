package com.koushikdutta.async;

import callback.DataCallback;

/**
 * Stand-in for AndroidAsync's DataEmitter: a source of bytes that hands them to its DataCallback.
 */
public interface DataEmitter {

    void setDataCallback(DataCallback callback);
}
