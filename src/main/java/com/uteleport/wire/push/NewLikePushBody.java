package com.uteleport.wire.push;

/**
 * Push body of type "newLike"; totalLikes is the photo's like count on the server.
 */
public final class NewLikePushBody implements PushBody {
    private String contentId;
    private String likerUserHandle;
    private String likerDisplayName;
    private int totalLikes;

    public String getContentId() {
        return contentId;
    }

    public String getLikerUserHandle() {
        return likerUserHandle;
    }

    public String getLikerDisplayName() {
        return likerDisplayName;
    }

    public int getTotalLikes() {
        return totalLikes;
    }
}
