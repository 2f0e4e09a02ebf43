package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy: the placeholder a view shows until its image is
 * loaded, and the scale types of both. A null scale type keeps the view's own scaleType.
 */
public class GenericDraweeHierarchy {
    private final ScalingUtils.ScaleType actualImageScaleType;
    private final Drawable placeholderImage;
    private final ScalingUtils.ScaleType placeholderImageScaleType;

    GenericDraweeHierarchy(ScalingUtils.ScaleType actualImageScaleType, Drawable placeholderImage,
                           ScalingUtils.ScaleType placeholderImageScaleType) {
        this.actualImageScaleType = actualImageScaleType;
        this.placeholderImage = placeholderImage;
        this.placeholderImageScaleType = placeholderImageScaleType;
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public ScalingUtils.ScaleType getPlaceholderImageScaleType() {
        return placeholderImageScaleType;
    }
}
