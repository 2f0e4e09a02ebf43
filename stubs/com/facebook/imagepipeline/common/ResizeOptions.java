package com.facebook.imagepipeline.common;

/**
 * Stand-in for Fresco's ResizeOptions: the smallest size, in pixels, that a decode must keep.
 */
public class ResizeOptions {
    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
