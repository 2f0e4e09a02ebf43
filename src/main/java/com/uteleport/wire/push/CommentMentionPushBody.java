package com.uteleport.wire.push;

/**
 * Push body of type "commentMention": the user was mentioned in a comment.
 */
public final class CommentMentionPushBody implements PushBody {
    private String commenterUserHandle;
    private String contentId;
    private String commentId;
    private String comment;

    public String getCommenterUserHandle() {
        return commenterUserHandle;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getComment() {
        return comment;
    }
}
