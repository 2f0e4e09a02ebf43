/*
 * Adapts a SocketChannel to ChannelWrapper, passing each read, write and connection query straight
 * to the channel, and can close only the output half of the socket.
 */
package com.koushikdutta.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

final class SocketChannelWrapper
        extends ChannelWrapper
{
    SocketChannel channel;

    SocketChannelWrapper(SocketChannel channel)
            throws IOException
    {
        super(channel);
        this.channel = channel;
    }

    public int write(ByteBuffer[] buffers)
            throws IOException
    {
        // The long byte count from the gathering write is narrowed to int.
        return (int) this.channel.write(buffers);
    }

    public boolean isConnected()
    {
        return this.channel.isConnected();
    }

    public long read(ByteBuffer[] buffers)
            throws IOException
    {
        return this.channel.read(buffers);
    }

    public long read(ByteBuffer[] buffers, int offset, int length)
            throws IOException
    {
        return this.channel.read(buffers, offset, length);
    }

    public int read(ByteBuffer buffer)
            throws IOException
    {
        return this.channel.read(buffer);
    }

    public void shutdownOutput()
    {
        try
        {
            this.channel.socket().shutdownOutput();
            return;
        }
        catch (Exception e) {}
    }
}
