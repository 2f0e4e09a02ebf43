package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

/**
 * Stand-in for Fresco's CloseableBitmap: a decoded Bitmap. Closing drops the reference and leaves
 * the Bitmap to the garbage collector, as views may still draw it.
 */
public class CloseableBitmap extends CloseableImage {
    private Bitmap bitmap;

    public CloseableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public synchronized int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public synchronized int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public synchronized void close() {
        bitmap = null;
    }
}
