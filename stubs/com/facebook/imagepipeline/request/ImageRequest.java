package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Stand-in for Fresco's ImageRequest: what to fetch (an http(s), content, file, android.resource
 * or res:///id uri) and the size to decode it at.
 */
public class ImageRequest {

    /**
     * Which cache a request prefers. The stand-in keeps no caches, so both fetch afresh.
     */
    public enum CacheChoice {
        SMALL,
        DEFAULT
    }

    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
    }

    /**
     * A request for the full-size image at the uri, or null for a null uri.
     */
    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * Null when the image is decoded at full size.
     */
    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }
}
