package com.koushikdutta.async;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

/**
 * Stand-in for AndroidAsync's ByteBufferList: a queue of byte buffers read from the front, with
 * multi-byte values decoded in the list's byte order.
 */
public class ByteBufferList {
    private final ArrayDeque<ByteBuffer> buffers = new ArrayDeque<>();
    private ByteOrder order = ByteOrder.BIG_ENDIAN;

    /** Sets the byte order of getShort, getInt and getLong. */
    public ByteBufferList order(ByteOrder order) {
        this.order = order;
        return this;
    }

    /** The number of bytes left. */
    public int remaining() {
        int remaining = 0;
        for (ByteBuffer buffer : buffers) {
            remaining += buffer.remaining();
        }
        return remaining;
    }

    /** The number of buffers. */
    public int size() {
        return buffers.size();
    }

    /** Appends a buffer. */
    public ByteBufferList add(ByteBuffer buffer) {
        if (buffer.hasRemaining()) {
            buffers.addLast(buffer);
        }
        return this;
    }

    /** Puts a buffer in front. */
    public void addFirst(ByteBuffer buffer) {
        if (buffer.hasRemaining()) {
            buffers.addFirst(buffer);
        }
    }

    /** Takes the front buffer out. */
    public ByteBuffer remove() {
        return buffers.pollFirst();
    }

    /** Moves all bytes to the end of the other list. */
    public void get(ByteBufferList into) {
        while (!buffers.isEmpty()) {
            into.add(buffers.pollFirst());
        }
    }

    /** Moves the first length bytes to the end of the other list. */
    public void get(ByteBufferList into, int length) {
        while (length > 0) {
            ByteBuffer first = buffers.pollFirst();
            if (first.remaining() <= length) {
                length -= first.remaining();
                into.add(first);
            } else {
                ByteBuffer part = first.duplicate();
                part.limit(part.position() + length);
                first.position(first.position() + length);
                buffers.addFirst(first);
                into.add(part);
                length = 0;
            }
        }
    }

    /** Fills the array with the next bytes. */
    public void get(byte[] bytes) {
        int offset = 0;
        while (offset < bytes.length) {
            ByteBuffer first = buffers.peekFirst();
            int count = Math.min(first.remaining(), bytes.length - offset);
            first.get(bytes, offset, count);
            offset += count;
            if (!first.hasRemaining()) {
                buffers.pollFirst();
            }
        }
    }

    public byte get() {
        return next(1).get();
    }

    public short getShort() {
        return next(2).getShort();
    }

    public int getInt() {
        return next(4).getInt();
    }

    public long getLong() {
        return next(8).getLong();
    }

    private ByteBuffer next(int length) {
        byte[] bytes = new byte[length];
        get(bytes);
        return ByteBuffer.wrap(bytes).order(order);
    }
}
