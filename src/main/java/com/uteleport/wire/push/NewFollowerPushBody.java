/*
 * Read-only holder of a newFollower push body's two strings; nothing here sets them, so unfilled
 * getters return null.
 */
package com.uteleport.wire.push;

/**
 * Push body of type "newFollower".
 */
public final class NewFollowerPushBody implements PushBody {
    private String followerUserHandle;
    private String followerDisplayName;

    public String getFollowerUserHandle() {
        return followerUserHandle;
    }

    public String getFollowerDisplayName() {
        return followerDisplayName;
    }
}
