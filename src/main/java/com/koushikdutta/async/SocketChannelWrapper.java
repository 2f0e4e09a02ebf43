package com.koushikdutta.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

final class SocketChannelWrapper
        extends ChannelWrapper
{
    SocketChannel channel;

    SocketChannelWrapper(SocketChannel paramSocketChannel)
            throws IOException
    {
        super(paramSocketChannel);
        this.channel = paramSocketChannel;
    }

    public int write(ByteBuffer[] paramArrayOfByteBuffer)
            throws IOException
    {
        // The long byte count is narrowed to int.
        return (int) this.channel.write(paramArrayOfByteBuffer);
    }

    public boolean isConnected()
    {
        return this.channel.isConnected();
    }

    public long read(ByteBuffer[] paramArrayOfByteBuffer)
            throws IOException
    {
        // Returns -1 at end of stream, as SocketChannel does.
        return this.channel.read(paramArrayOfByteBuffer);
    }

    public long read(ByteBuffer[] paramArrayOfByteBuffer, int paramInt1, int paramInt2)
            throws IOException
    {
        return this.channel.read(paramArrayOfByteBuffer, paramInt1, paramInt2);
    }

    public int read(ByteBuffer paramByteBuffer)
            throws IOException
    {
        return this.channel.read(paramByteBuffer);
    }

    public void shutdownOutput()
    {
        // Every exception is swallowed, so this never throws, even on a closed socket.
        try
        {
            this.channel.socket().shutdownOutput();
            return;
        }
        catch (Exception localException) {}
    }
}
