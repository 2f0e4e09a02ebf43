package com.facebook.imagepipeline.memory;

import java.io.Closeable;

/**
 * Stand-in for Fresco's PooledByteBuffer: the encoded bytes of an image, held until closed.
 */
public class PooledByteBuffer implements Closeable {
    byte[] bytes;

    public PooledByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public synchronized void close() {
        bytes = null;
    }
}
