/*
 * Wraps a NIO Selector so that other threads can wake a blocked select and, when needed, keep
 * waking it until a select pass ends. The semaphore tracks this state. Select drains its permits
 * before blocking and, in finally, releases Integer.MAX_VALUE of them. So zero permits means a
 * select is running or none has finished yet.
 */
package com.koushikdutta.async;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class SelectorWrapper
{
    Semaphore semaphore = new Semaphore(0);
    private Selector selector;
    /**
     * Guarded by this; it is true while one thread runs the wake loop, so other callers wake the
     * selector once and return.
     */
    boolean isWaking;

    public SelectorWrapper(Selector selector)
    {
        this.selector = selector;
    }

    public void close()
            throws IOException
    {
        this.selector.close();
    }

    public Set<SelectionKey> keys()
    {
        return this.selector.keys();
    }

    public boolean isOpen()
    {
        return this.selector.isOpen();
    }

    public Selector getSelector()
    {
        return this.selector;
    }

    public int selectNow()
            throws IOException
    {
        return this.selector.selectNow();
    }

    public void select()
            throws IOException
    {
        select(0L);
    }

    public void select(long timeout)
            throws IOException
    {
        try
        {
            this.semaphore.drainPermits();
            this.selector.select(timeout);
            return;
        }
        finally
        {
            this.semaphore.release(Integer.MAX_VALUE);
        }
    }

    public Set<SelectionKey> selectedKeys()
    {
        return this.selector.selectedKeys();
    }

    public void wakeupOnce()
    {
        // With no permit, a select is running or none has finished, and the single wakeup below is
        // all this call does.
        boolean acquireFailed = !this.semaphore.tryAcquire();
        this.selector.wakeup();
        if (acquireFailed) {
            return;
        }
        synchronized (this)
        {
            if (this.isWaking) {
                return;
            }
            this.isWaking = true;
        }
        try
        {
            // Keep waking the selector until a select pass releases the semaphore.
            for (int j = 0; j < 100; j++)
            {
                try
                {
                    // A permit is free unless a new select drained them after the first check. In
                    // that case the loop waits 10 ms for that pass to end, then wakes the selector
                    // again, up to 100 rounds, about one second in total.
                    if (this.semaphore.tryAcquire(10L, TimeUnit.MILLISECONDS)) {
                        return;
                    }
                }
                catch (InterruptedException e) {}
                this.selector.wakeup();
            }
        }
        finally
        {
            synchronized (this)
            {
                this.isWaking = false;
            }
        }
    }
}
