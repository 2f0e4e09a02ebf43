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
 * count is buffered, and decoded values are appended to cJG.
 */
public final class x_2
        implements DataCallback
{
    static Hashtable<Class, Method> cJH = new Hashtable();
    /**
     * Applied to cHz before every parser runs, so the 2-, 4- and 8-byte readers decode with it. It
     * is big-endian unless changed.
     */
    ByteOrder cIX = ByteOrder.BIG_ENDIAN;
    /**
     * Holds bytes that have been received but not yet consumed, across calls to a.
     */
    j_2 cHz = new j_2();
    private b_2<j_2> cJD = new b_2()
    {
        public void bI(Object paramAnonymousObject)
        {
            e((j_2) paramAnonymousObject);
        }

        public void e(j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(paramAnonymousBufferList);
        }
    };
    /**
     * Parser lengths match the value sizes: 1 for byte, 2 for short, 4 for int, 8 for long.
     */
    private d_2 cJy = new d_2(1)
    {
        public d_2 b(l_2 paramAnonymousEmitter, j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(Byte.valueOf(paramAnonymousBufferList.get()));
            return null;
        }
    };
    l_2 cJq;
    private d_2 cJA = new d_2(4)
    {
        public d_2 b(l_2 paramAnonymousEmitter, j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(Integer.valueOf(paramAnonymousBufferList.getInt()));
            return null;
        }
    };
    private d_2 cJB = new d_2(8)
    {
        public d_2 b(l_2 paramAnonymousEmitter, j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(Long.valueOf(paramAnonymousBufferList.getLong()));
            return null;
        }
    };
    /**
     * Length 0 lets this run with nothing buffered. It consumes no bytes and only records a null
     * placeholder.
     */
    private d_2 cJx = new d_2(0)
    {
        public d_2 b(l_2 paramAnonymousEmitter, j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(null);
            return null;
        }
    };
    private LinkedList<d_2> cJF = new LinkedList();
    private b_2<byte[]> cJC = new b_2<byte[]>()
    {
        public void bI(byte[] paramAnonymousArrayOfByte)
        {
            ae(paramAnonymousArrayOfByte);
        }

        public void ae(byte[] paramAnonymousArrayOfByte)
        {
            x_2.this.cJG.add(paramAnonymousArrayOfByte);
        }
    };
    private ArrayList<Object> cJG = new ArrayList();
    private d_2 cJz = new d_2(2)
    {
        public d_2 b(l_2 paramAnonymousEmitter, j_2 paramAnonymousBufferList)
        {
            x_2.this.cJG.add(Short.valueOf(paramAnonymousBufferList.getShort()));
            return null;
        }
    };
    /**
     * The conversion uses the platform default charset.
     */
    private b_2<byte[]> cJE = new b_2<byte[]>()
    {
        public void bI(byte[] paramAnonymousArrayOfByte)
        {
            ae(paramAnonymousArrayOfByte);
        }

        public void ae(byte[] paramAnonymousArrayOfByte)
        {
            x_2.this.cJG.add(new String(paramAnonymousArrayOfByte));
        }
    };

    public x_2(l_2 paramEmitter)
    {
        this.cJq = paramEmitter;
        this.cJq.a(this);
    }

    /**
     * Queues a fixed-length read; a_2 rejects lengths below 1. Returns this so calls can be
     * chained.
     */
    public x_2 a(int paramInt, b_2<byte[]> paramCallback)
    {
        this.cJF.add(new a_2(paramInt, paramCallback));
        return this;
    }

    /**
     * Queues a read up to a delimiter byte. The callback may get the preceding bytes in several
     * pieces.
     */
    public x_2 a(byte paramByte, DataCallback paramDataCallback)
    {
        this.cJF.add(new c_2(paramByte, paramDataCallback));
        return this;
    }

    public void a(l_2 paramEmitter, j_2 paramBufferList)
    {
        paramBufferList.b(this.cHz);
        // The head parser runs only once cHz holds at least its length. Otherwise the loop stops
        // and waits for more data, keeping the queue order.
        while ((this.cJF.size() > 0) && (this.cHz.remaining() >= ((d_2) this.cJF.peek()).length))
        {
            this.cHz.a(this.cIX);
            d_2 localParser = ((d_2) this.cJF.poll()).b(paramEmitter, this.cHz);
            // A returned parser goes to the front, so an unfinished delimiter read resumes before
            // anything queued after it.
            if (localParser != null) {
                this.cJF.addFirst(localParser);
            }
        }
        // While parsers remain, leftover bytes stay in cHz for the next call.
        if (this.cJF.size() == 0) {
            this.cHz.b(paramBufferList);
        }
    }

    /**
     * Its length of 1 means it runs as soon as one byte is buffered.
     */
    static final class c_2
            extends x_2.d_2
    {
        DataCallback cJm;
        byte value;

        public c_2(byte paramByte, DataCallback paramDataCallback)
        {
            super(1);
            this.value = paramByte;
            this.cJm = paramDataCallback;
        }

        // Collects the bytes before the delimiter and consumes the delimiter itself.
        public x_2.d_2 b(l_2 paramEmitter, j_2 paramBufferList)
        {
            j_2 localBufferList = new j_2();
            boolean found = true;
            while (paramBufferList.size() > 0)
            {
                ByteBuffer localByteBuffer = paramBufferList.ZR();
                ((Buffer) localByteBuffer).mark();
                // i counts the bytes before the delimiter. For a, b, delimiter, c, d, i is 2: a
                // and b are collected, the delimiter is dropped, and c and d stay in the list.
                int i = 0;
                while (localByteBuffer.remaining() > 0)
                {
                    found = localByteBuffer.get() == this.value;
                    if (found) {
                        break;
                    }
                    i++;
                }
                ((Buffer) localByteBuffer).reset();
                if (found)
                {
                    paramBufferList.h(localByteBuffer);
                    paramBufferList.a(localBufferList, i);
                    paramBufferList.get();
                    break;
                }
                // This buffer has no delimiter, so it is collected whole and the scan moves on.
                localBufferList.g(localByteBuffer);
            }
            // This is called even when no delimiter was found, with whatever was collected so far.
            this.cJm.a(paramEmitter, localBufferList);
            if (found) {
                return null;
            }
            // Returning this re-queues the parser at the front, so scanning continues on the next
            // data.
            return this;
        }
    }

    static final class a_2
            extends x_2.d_2
    {
        x_2.b_2<byte[]> cJJ;

        public a_2(int paramInt, x_2.b_2<byte[]> paramCallback)
        {
            super(paramInt);
            // Only parsers built directly on d_2, such as cJx, can have length 0.
            if (paramInt <= 0) {
                throw new IllegalArgumentException("length should be > 0");
            }
            this.cJJ = paramCallback;
        }

        public x_2.d_2 b(l_2 paramEmitter, j_2 paramBufferList)
        {
            // The caller's loop has already ensured that at least length bytes are buffered.
            byte[] arrayOfByte = new byte[this.length];
            paramBufferList.ad(arrayOfByte);
            this.cJJ.bI(arrayOfByte);
            return null;
        }
    }

    abstract static class d_2
    {
        /**
         * This is the minimum number of buffered bytes before b may run.
         */
        int length;

        public d_2(int paramInt)
        {
            this.length = paramInt;
        }

        /**
         * Returns the parser to run next, ahead of the rest of the queue, or null when finished.
         */
        public abstract x_2.d_2 b(l_2 paramEmitter, j_2 paramBufferList);
    }

    public abstract interface b_2<T>
    {
        public abstract void bI(T paramT);
    }
}
