package com.facebook.common.references;

import com.facebook.common.internal.Closeables;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableReference: one counted handle on a shared value. Clones share
 * the count, and the value is closed when the last open handle is closed.
 */
public final class CloseableReference<T extends Closeable> implements Closeable {
    private final T value;
    private final int[] openCount;
    private boolean closed;

    private CloseableReference(T value, int[] openCount) {
        this.value = value;
        this.openCount = openCount;
    }

    /**
     * A first handle on the value, or null for a null value.
     */
    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<T>(value, new int[] {1});
    }

    public T get() {
        return value;
    }

    /**
     * Another handle on the same value, which its receiver must close.
     */
    @Override
    public CloseableReference<T> clone() {
        synchronized (openCount) {
            openCount[0]++;
        }
        return new CloseableReference<T>(value, openCount);
    }

    @Override
    public void close() {
        synchronized (openCount) {
            if (closed) {
                return;
            }
            closed = true;
            openCount[0]--;
            if (openCount[0] > 0) {
                return;
            }
        }
        Closeables.closeQuietly(value);
    }

    public static void closeSafely(CloseableReference<?> reference) {
        if (reference != null) {
            reference.close();
        }
    }
}
