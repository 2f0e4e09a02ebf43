/*
 * Read-only holder of a newComment push body's three strings; nothing here assigns them, so each
 * getter returns null unless they are filled reflectively.
 */
package com.uteleport.wire.push;

/**
 * Push body of type "newComment".
 */
public final class NewCommentPushBody implements PushBody {
    private String contentId;
    private String commenterUserHandle;
    private String commenterDisplayName;

    public String getContentId() {
        return contentId;
    }

    public String getCommenterUserHandle() {
        return commenterUserHandle;
    }

    public String getCommenterDisplayName() {
        return commenterDisplayName;
    }
}
