package com.koushikdutta.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for AndroidAsync's ChannelWrapper: the reads and writes of a wrapped socket channel.
 */
abstract class k_2 {

    k_2(SocketChannel channel) throws IOException {
        channel.configureBlocking(false);
    }

    public abstract int b(ByteBuffer[] buffers) throws IOException;

    public abstract int read(ByteBuffer buffer) throws IOException;

    public abstract boolean isConnected();

    public abstract void shutdownOutput();
}
