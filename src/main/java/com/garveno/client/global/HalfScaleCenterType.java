/*
 * Scales a Fresco drawee's child to half the size that would fit the parent, keeping the aspect
 * ratio, and centres it.
 */
package com.garveno.client.global;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class HalfScaleCenterType implements ScalingUtils.ScaleType {

    public HalfScaleCenterType(){

    }

    @Override
    public Matrix getTransform(
            Matrix matrix,
            Rect parentRect,
            int childWidth,
            int childHeight,
            float focusX,
            float focusY) {
        // For a 400x300 parent and a 200x100 child, the ratios are 1 and 1.5, so scale is 1 and
        // the image stays 200x100.
        float scale = Math.min(
                (float)parentRect.width() / (float)childWidth / 2f,
                (float)parentRect.height() / (float)childHeight / 2f);
        float dx = parentRect.left + (parentRect.width() - childWidth * scale) * .5f;
        float dy = parentRect.top  + (parentRect.height() - childHeight * scale) * .5f;
        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds the offsets to whole pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        return matrix;
    }

}
