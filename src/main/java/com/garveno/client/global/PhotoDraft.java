package com.garveno.client.global;

import android.net.Uri;

/**
 * Stores a photo and its staged metadata
 */
public final class PhotoDraft {
    /**
     * Photo.fromDraft reads only uri and description (the caption) from a draft.
     */
    public PhotoDraft(Uri uri, String title, String description) {
        this.uri = uri;
        this.title = title;
        this.description = description;
    }

    public Uri uri;
    public String title;
    public String description;
}
