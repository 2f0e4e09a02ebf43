package com.uteleport.wire.push;

/**
 * Push body of type "contentMention": the user was tagged in a published photo.
 */
public final class ContentMentionPushBody implements PushBody {
    private String publisherUserHandle;
    private String contentId;
    private String description;

    public String getPublisherUserHandle() {
        return publisherUserHandle;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDescription() {
        return description;
    }
}
