package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Stand-in for Fresco's GenericDraweeHierarchyBuilder.
 */
public class GenericDraweeHierarchyBuilder {
    private final Resources resources;
    /**
     * Both scale types stay null unless set, keeping the view's scaleType; Fresco defaults to
     * CENTER_CROP and CENTER_INSIDE.
     */
    private ScalingUtils.ScaleType actualImageScaleType;
    private Drawable placeholderImage;
    private ScalingUtils.ScaleType placeholderImageScaleType;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        this.resources = resources;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
        return this;
    }

    @SuppressWarnings("deprecation")
    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resourceId) {
        placeholderImage = resources.getDrawable(resourceId);
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImageScaleType(ScalingUtils.ScaleType scaleType) {
        placeholderImageScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(actualImageScaleType, placeholderImage, placeholderImageScaleType);
    }
}
