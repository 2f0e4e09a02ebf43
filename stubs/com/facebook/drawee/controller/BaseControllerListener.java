package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Stand-in for Fresco's BaseControllerListener: told when a view shows its image, with the
 * image's ImageInfo.
 */
public class BaseControllerListener {

    public void onIntermediateImageSet(String id, Object imageInfo) {
    }

    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
    }
}
