package com.koushikdutta.async;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

final class z_2
        extends k_2
{
    SocketChannel cJM;

    z_2(SocketChannel paramSocketChannel)
            throws IOException
    {
        super(paramSocketChannel);
        this.cJM = paramSocketChannel;
    }

    public int b(ByteBuffer[] paramArrayOfByteBuffer)
            throws IOException
    {
        // The long byte count is narrowed to int.
        return (int) this.cJM.write(paramArrayOfByteBuffer);
    }

    public boolean isConnected()
    {
        return this.cJM.isConnected();
    }

    public long read(ByteBuffer[] paramArrayOfByteBuffer)
            throws IOException
    {
        // Returns -1 at end of stream, as SocketChannel does.
        return this.cJM.read(paramArrayOfByteBuffer);
    }

    public long read(ByteBuffer[] paramArrayOfByteBuffer, int paramInt1, int paramInt2)
            throws IOException
    {
        return this.cJM.read(paramArrayOfByteBuffer, paramInt1, paramInt2);
    }

    public int read(ByteBuffer paramByteBuffer)
            throws IOException
    {
        return this.cJM.read(paramByteBuffer);
    }

    public void shutdownOutput()
    {
        // Every exception is swallowed, so this never throws, even on a closed socket.
        try
        {
            this.cJM.socket().shutdownOutput();
            return;
        }
        catch (Exception localException) {}
    }
}
