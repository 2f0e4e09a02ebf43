package com.koushikdutta.async;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The semaphore has no permits while select blocks and Integer.MAX_VALUE after it returns. Wakers
 * test it to tell which state holds.
 */
public final class y_2
{
    Semaphore cIh = new Semaphore(0);
    private Selector cJK;
    boolean cJL;

    public y_2(Selector paramSelector)
    {
        this.cJK = paramSelector;
    }

    public void close()
            throws IOException
    {
        this.cJK.close();
    }

    public Set<SelectionKey> keys()
    {
        return this.cJK.keys();
    }

    public boolean isOpen()
    {
        return this.cJK.isOpen();
    }

    public Selector ZU()
    {
        return this.cJK;
    }

    public int selectNow()
            throws IOException
    {
        return this.cJK.selectNow();
    }

    public void select()
            throws IOException
    {
        // A timeout of 0 makes Selector.select block until it is woken or a key is ready.
        bN(0L);
    }

    public void bN(long paramLong)
            throws IOException
    {
        try
        {
            // Draining before blocking makes a waker's tryAcquire fail while select runs.
            this.cIh.drainPermits();
            this.cJK.select(paramLong);
            return;
        }
        finally
        {
            // Released even if select throws.
            this.cIh.release(2147483647);
        }
    }

    public Set<SelectionKey> selectedKeys()
    {
        return this.cJK.selectedKeys();
    }

    public void ZV()
    {
        boolean acquireFailed = !this.cIh.tryAcquire();
        this.cJK.wakeup();
        if (acquireFailed) {
            return;
        }
        synchronized (this)
        {
            // Only one thread runs the retry loop at a time. The others return after a single
            // wakeup.
            if (this.cJL) {
                return;
            }
            this.cJL = true;
        }
        try
        {
            // Keep waking the selector until a select pass releases the semaphore.
            for (int j = 0; j < 100; j++)
            {
                try
                {
                    if (this.cIh.tryAcquire(10L, TimeUnit.MILLISECONDS)) {
                        return;
                    }
                }
                catch (InterruptedException localInterruptedException) {}
                this.cJK.wakeup();
            }
        }
        finally
        {
            synchronized (this)
            {
                this.cJL = false;
            }
        }
    }
}
