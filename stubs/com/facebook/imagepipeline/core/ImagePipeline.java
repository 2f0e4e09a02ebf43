/*
 * Each fetch runs on its own daemon thread and fills a FetchDataSource, which calls back
 * subscribers on their executors once the job ends. The encoded path only reads the bytes, while
 * the decoded path also decodes them.
 */
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Fresco's ImagePipeline: fetches the bytes of http(s) uris with OkHttp, of content,
 * file and android.resource uris through the ContentResolver and of {@code res:///<id>} uris from
 * the app's resources, on background threads, and decodes them with BitmapFactory. No cache is
 * kept, so every fetch reads the source afresh.
 */
public class ImagePipeline {
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-fetch");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ImagePipeline(Context context) {
        this.context = context;
    }

    /**
     * callerContext goes unused here, whereas Fresco hands it on to its request listeners.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(
            final ImageRequest imageRequest, Object callerContext) {
        return submit(new Callable<CloseableImage>() {
            @Override
            public CloseableImage call() throws IOException {
                return new CloseableBitmap(decode(readBytes(imageRequest.getSourceUri()),
                        imageRequest.getResizeOptions()));
            }
        });
    }

    public DataSource<CloseableReference<PooledByteBuffer>> fetchEncodedImage(
            final ImageRequest imageRequest, Object callerContext) {
        return submit(new Callable<PooledByteBuffer>() {
            @Override
            public PooledByteBuffer call() throws IOException {
                return new PooledByteBuffer(readBytes(imageRequest.getSourceUri()));
            }
        });
    }

    /**
     * No decoded or encoded images are cached, so there is nothing to drop.
     */
    public void evictFromCache(Uri uri) {
    }

    private <V extends Closeable> DataSource<CloseableReference<V>> submit(final Callable<V> job) {
        final FetchDataSource<V> dataSource = new FetchDataSource<V>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dataSource.finish(job.call(), null);
                } catch (Throwable t) {
                    dataSource.finish(null, t);
                }
            }
        });
        return dataSource;
    }

    private byte[] readBytes(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            try (Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + uri);
                }
                return response.body().bytes();
            }
        }
        // "res:///2131165290" names a resource of the app by its id.
        try (InputStream in = "res".equals(scheme)
                ? context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))
                : context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Decodes at full size, or with resize options at the largest power-of-two reduction that
     * keeps both sides at least as large as asked: 1024x768 for 256x256 decodes at half size.
     */
    private static Bitmap decode(byte[] bytes, ResizeOptions resizeOptions) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (resizeOptions != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= resizeOptions.width
                    && options.outHeight / (sampleSize * 2) >= resizeOptions.height) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("not a decodable image");
        }
        return bitmap;
    }

    /**
     * The data source of one fetch. getResult hands out clones of its own reference, which it
     * closes on close.
     */
    private static final class FetchDataSource<V extends Closeable>
            implements DataSource<CloseableReference<V>> {
        private final Map<DataSubscriber<CloseableReference<V>>, Executor> subscribers =
                new LinkedHashMap<>();
        private CloseableReference<V> result;
        private Throwable failure;
        private boolean finished;
        private boolean closed;

        @Override
        public synchronized boolean isFinished() {
            return finished;
        }

        @Override
        public synchronized CloseableReference<V> getResult() {
            return result == null ? null : result.clone();
        }

        @Override
        public synchronized Throwable getFailureCause() {
            return failure;
        }

        @Override
        public void subscribe(DataSubscriber<CloseableReference<V>> dataSubscriber, Executor executor) {
            synchronized (this) {
                if (closed) {
                    return;
                }
                if (!finished) {
                    subscribers.put(dataSubscriber, executor);
                    return;
                }
            }
            deliver(dataSubscriber, executor);
        }

        /**
         * Closing before the fetch ends only drops the subscribers, who then hear nothing and the
         * job runs on; Fresco's data source instead tells waiting subscribers onCancellation.
         */
        @Override
        public synchronized void close() {
            closed = true;
            subscribers.clear();
            CloseableReference.closeSafely(result);
            result = null;
        }

        void finish(V value, Throwable cause) {
            Map<DataSubscriber<CloseableReference<V>>, Executor> waiting;
            synchronized (this) {
                result = CloseableReference.of(value);
                failure = cause;
                finished = true;
                if (closed) {
                    close();
                    return;
                }
                waiting = new LinkedHashMap<>(subscribers);
                subscribers.clear();
            }
            for (Map.Entry<DataSubscriber<CloseableReference<V>>, Executor> entry : waiting.entrySet()) {
                deliver(entry.getKey(), entry.getValue());
            }
        }

        private void deliver(final DataSubscriber<CloseableReference<V>> dataSubscriber, Executor executor) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (getFailureCause() != null) {
                        dataSubscriber.onFailure(FetchDataSource.this);
                    } else {
                        dataSubscriber.onNewResult(FetchDataSource.this);
                    }
                }
            });
        }
    }
}
