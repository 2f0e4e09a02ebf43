package com.facebook.imagepipeline.memory;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for Fresco's PooledByteBufferInputStream: reads the bytes of an open buffer.
 */
public class PooledByteBufferInputStream extends ByteArrayInputStream {

    public PooledByteBufferInputStream(PooledByteBuffer buffer) {
        super(buffer.bytes);
    }
}
