package com.koushikdutta.async;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import callback.DataCallback;

/**
 * Runs a queue of parsers over incoming data in order. Each parser waits until its minimum byte
 * count is buffered, and decoded values are appended to args.
 */
public final class PushParser
        implements DataCallback
{
    static Hashtable<Class, Method> methodTable = new Hashtable();
    /**
     * Applied to pending before every parser runs, so the 2-, 4- and 8-byte readers decode with
     * it. It is big-endian unless changed.
     */
    ByteOrder order = ByteOrder.BIG_ENDIAN;
    /**
     * Holds bytes that have been received but not yet consumed, across calls to onDataAvailable.
     */
    ByteBufferList pending = new ByteBufferList();
    private ParseCallback<ByteBufferList> byteBufferListCallback = new ParseCallback()
    {
        public void parsed(Object value)
        {
            addArg((ByteBufferList) value);
        }

        public void addArg(ByteBufferList list)
        {
            PushParser.this.args.add(list);
        }
    };
    /**
     * Parser lengths match the value sizes: 1 for byte, 2 for short, 4 for int, 8 for long.
     */
    private Parser byteParser = new Parser(1)
    {
        public Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            PushParser.this.args.add(Byte.valueOf(list.get()));
            return null;
        }
    };
    DataEmitter emitter;
    private Parser intParser = new Parser(4)
    {
        public Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            PushParser.this.args.add(Integer.valueOf(list.getInt()));
            return null;
        }
    };
    private Parser longParser = new Parser(8)
    {
        public Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            PushParser.this.args.add(Long.valueOf(list.getLong()));
            return null;
        }
    };
    /**
     * Length 0 lets this run with nothing buffered. It consumes no bytes and only records a null
     * placeholder.
     */
    private Parser noopParser = new Parser(0)
    {
        public Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            PushParser.this.args.add(null);
            return null;
        }
    };
    private LinkedList<Parser> parsers = new LinkedList();
    private ParseCallback<byte[]> byteArrayCallback = new ParseCallback<byte[]>()
    {
        public void parsed(byte[] bytes)
        {
            addArg(bytes);
        }

        public void addArg(byte[] bytes)
        {
            PushParser.this.args.add(bytes);
        }
    };
    private ArrayList<Object> args = new ArrayList();
    private Parser shortParser = new Parser(2)
    {
        public Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            PushParser.this.args.add(Short.valueOf(list.getShort()));
            return null;
        }
    };
    /**
     * The conversion uses the platform default charset.
     */
    private ParseCallback<byte[]> stringCallback = new ParseCallback<byte[]>()
    {
        public void parsed(byte[] bytes)
        {
            addArg(bytes);
        }

        public void addArg(byte[] bytes)
        {
            PushParser.this.args.add(new String(bytes));
        }
    };

    public PushParser(DataEmitter emitter)
    {
        this.emitter = emitter;
        this.emitter.setDataCallback(this);
    }

    /**
     * Queues a fixed-length read; ByteArrayParser rejects lengths below 1. Returns this so calls
     * can be chained.
     */
    public PushParser readByteArray(int length, ParseCallback<byte[]> callback)
    {
        this.parsers.add(new ByteArrayParser(length, callback));
        return this;
    }

    /**
     * Queues a read up to a delimiter byte. The callback may get the preceding bytes in several
     * pieces.
     */
    public PushParser until(byte value, DataCallback callback)
    {
        this.parsers.add(new UntilParser(value, callback));
        return this;
    }

    public void onDataAvailable(DataEmitter emitter, ByteBufferList list)
    {
        list.get(this.pending);
        // The head parser runs only once pending holds at least its length. Otherwise the loop
        // stops and waits for more data, keeping the queue order.
        while ((this.parsers.size() > 0) && (this.pending.remaining() >= this.parsers.peek().length))
        {
            this.pending.order(this.order);
            Parser next = this.parsers.poll().onDataAvailable(emitter, this.pending);
            // A returned parser goes to the front, so an unfinished delimiter read resumes before
            // anything queued after it.
            if (next != null) {
                this.parsers.addFirst(next);
            }
        }
        // While parsers remain, leftover bytes stay in pending for the next call.
        if (this.parsers.size() == 0) {
            this.pending.get(list);
        }
    }

    /**
     * Its length of 1 means it runs as soon as one byte is buffered.
     */
    static final class UntilParser
            extends PushParser.Parser
    {
        DataCallback callback;
        byte value;

        public UntilParser(byte value, DataCallback callback)
        {
            super(1);
            this.value = value;
            this.callback = callback;
        }

        // Collects the bytes before the delimiter and consumes the delimiter itself.
        public PushParser.Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            ByteBufferList collected = new ByteBufferList();
            boolean found = true;
            while (list.size() > 0)
            {
                ByteBuffer buffer = list.remove();
                ((Buffer) buffer).mark();
                // i counts the bytes before the delimiter. For a, b, delimiter, c, d, i is 2: a
                // and b are collected, the delimiter is dropped, and c and d stay in the list.
                int i = 0;
                while (buffer.remaining() > 0)
                {
                    found = buffer.get() == this.value;
                    if (found) {
                        break;
                    }
                    i++;
                }
                ((Buffer) buffer).reset();
                if (found)
                {
                    list.addFirst(buffer);
                    list.get(collected, i);
                    list.get();
                    break;
                }
                // This buffer has no delimiter, so it is collected whole and the scan moves on.
                collected.add(buffer);
            }
            // This is called even when no delimiter was found, with whatever was collected so far.
            this.callback.onDataAvailable(emitter, collected);
            if (found) {
                return null;
            }
            // Returning this re-queues the parser at the front, so scanning continues on the next
            // data.
            return this;
        }
    }

    static final class ByteArrayParser
            extends PushParser.Parser
    {
        PushParser.ParseCallback<byte[]> callback;

        public ByteArrayParser(int length, PushParser.ParseCallback<byte[]> callback)
        {
            super(length);
            // Only parsers built directly on Parser, such as noopParser, can have length 0.
            if (length <= 0) {
                throw new IllegalArgumentException("length should be > 0");
            }
            this.callback = callback;
        }

        public PushParser.Parser onDataAvailable(DataEmitter emitter, ByteBufferList list)
        {
            // The caller's loop has already ensured that at least length bytes are buffered.
            byte[] bytes = new byte[this.length];
            list.get(bytes);
            this.callback.parsed(bytes);
            return null;
        }
    }

    abstract static class Parser
    {
        /**
         * This is the minimum number of buffered bytes before onDataAvailable may run.
         */
        int length;

        public Parser(int length)
        {
            this.length = length;
        }

        /**
         * Returns the parser to run next, ahead of the rest of the queue, or null when finished.
         */
        public abstract PushParser.Parser onDataAvailable(DataEmitter emitter, ByteBufferList list);
    }

    public abstract interface ParseCallback<T>
    {
        public abstract void parsed(T value);
    }
}
