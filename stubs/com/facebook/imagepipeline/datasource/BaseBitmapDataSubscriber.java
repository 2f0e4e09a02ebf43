/*
 * Hands the subclass the bitmap of a finished result, then closes its own cloned reference;
 * unfinished results are skipped.
 */
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Stand-in for Fresco's BaseBitmapDataSubscriber: hands on the finished Bitmap (null when the
 * image is no bitmap), which is only valid during the call.
 */
public abstract class BaseBitmapDataSubscriber
        extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        if (!dataSource.isFinished()) {
            return;
        }
        CloseableReference<CloseableImage> reference = dataSource.getResult();
        try {
            CloseableImage image = reference == null ? null : reference.get();
            onNewResultImpl(image instanceof CloseableBitmap
                    ? ((CloseableBitmap) image).getUnderlyingBitmap() : null);
        } finally {
            CloseableReference.closeSafely(reference);
        }
    }

    protected abstract void onNewResultImpl(Bitmap bitmap);
}
