package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Stand-in for Fresco's ImageRequestBuilder.
 */
public class ImageRequestBuilder {
    private final Uri sourceUri;
    private ResizeOptions resizeOptions;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /**
     * The stand-in never rotates by EXIF orientation, which is what {@code false} asks for.
     */
    public ImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
        return this;
    }

    /**
     * The stand-in keeps no caches, so the choice changes nothing.
     */
    public ImageRequestBuilder setCacheChoice(ImageRequest.CacheChoice cacheChoice) {
        return this;
    }

    /**
     * The stand-in only delivers the finished image, which is what {@code false} asks for.
     */
    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        return this;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri, resizeOptions);
    }
}
