package com.facebook.imagepipeline.image;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableImage: a decoded image that is released by closing it.
 */
public abstract class CloseableImage implements Closeable, ImageInfo {

    @Override
    public abstract void close();
}
