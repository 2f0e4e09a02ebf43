package com.koushikdutta.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for AndroidAsync's ChannelWrapper: the reads and writes of a wrapped socket channel.
 */
abstract class ChannelWrapper {

    ChannelWrapper(SocketChannel channel) throws IOException {
        channel.configureBlocking(false);
    }

    public abstract int write(ByteBuffer[] buffers) throws IOException;

    public abstract int read(ByteBuffer buffer) throws IOException;

    public abstract boolean isConnected();

    public abstract void shutdownOutput();
}
