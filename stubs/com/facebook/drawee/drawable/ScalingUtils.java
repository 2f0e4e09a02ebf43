package com.facebook.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Stand-in for Fresco's ScalingUtils: how a drawable is placed in a view.
 */
public class ScalingUtils {

    /**
     * Places a child of the given size inside the parent bounds through a matrix.
     */
    public interface ScaleType {
        ScaleType CENTER_CROP = new CenterCrop();

        Matrix getTransform(Matrix outTransform, Rect parentBounds, int childWidth, int childHeight,
                            float focusX, float focusY);
    }

    /**
     * Scales the child to cover the parent on both axes and centres it: a 200x100 child in a
     * 100x100 parent is drawn 200x100 at offset -50,0.
     */
    private static final class CenterCrop implements ScaleType {
        @Override
        public Matrix getTransform(Matrix outTransform, Rect parentBounds, int childWidth, int childHeight,
                                   float focusX, float focusY) {
            float scale = Math.max((float) parentBounds.width() / childWidth,
                    (float) parentBounds.height() / childHeight);
            float dx = parentBounds.left + (parentBounds.width() - childWidth * scale) * .5f;
            float dy = parentBounds.top + (parentBounds.height() - childHeight * scale) * .5f;
            outTransform.setScale(scale, scale);
            outTransform.postTranslate(Math.round(dx), Math.round(dy));
            return outTransform;
        }
    }
}
