package com.facebook.common.internal;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for Fresco's Closeables: closing that ignores the IOException.
 */
public final class Closeables {

    private Closeables() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing more can be released.
        }
    }
}
