/*
 * Represents a photo comment that can be passed between Android components as a Parcelable and
 * sorted by time. Instances come either from the public constructor or from fromApiComment, which
 * marks API comments as SUCCESS and rejects incomplete ones. The status field is the only mutable
 * state, changed through setStatus. Ordering through compareTo puts newer comments first.
 */
package com.garveno.client.global;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo comment
 */

public class Comment implements Parcelable, Comparable {

    public enum CommentStatus {
        PENDING, SUCCESS, FAILURE
    }

    private String commentId;
    private String userId;
    private String text;
    private Long timestamp;
    private String displayName;

    private CommentStatus status;

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(userId);
        dest.writeString(text);
        // writeLong takes a primitive, so timestamp must be non-null when parceling.
        dest.writeLong(timestamp);
        dest.writeString(displayName);
        // Status travels as its ordinal and is mapped back by position, so status must be
        // non-null, and reordering the enum constants changes how existing parcels decode.
        dest.writeInt(status.ordinal());
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one side must be
     * mirrored in the other.
     */
    private Comment(Parcel in) {
        commentId = in.readString();
        userId = in.readString();
        text = in.readString();
        timestamp = in.readLong();
        displayName = in.readString();
        status = CommentStatus.values()[in.readInt()];
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        return this.compareTimestamp((Comment)another);
    }

    public Comment(
            String commentId, String userId, String text, Long timestamp, CommentStatus status, String displayName) {
        this.commentId = commentId;
        this.userId = userId;
        this.text = text;
        this.timestamp = timestamp;
        this.status = status;
        this.displayName = displayName;
    }

    public String getUuid() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getDisplayName() { return displayName; }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    public int compareTimestamp(Comment other) {
        // Compares the other timestamp against this one, reversing natural order: with this at 100
        // and other at 200, the result is positive, so this sorts after the newer comment.
        return other.getTimestamp().compareTo(this.timestamp);
    }

    /**
     * Creates a Comment from an api.Comment
     * @param comment
     * @return the Comment
     */
    public static Comment fromApiComment(app.api.model.Comment comment) {
        // Returns null when the id, sender or text is missing, so callers must check for null;
        // commentMillis is passed through as is.
        if(comment.commentId == null || comment.sender == null ||
                comment.commentText == null) {
            return null;
        }

        return new Comment(comment.commentId, comment.sender,
                comment.commentText, comment.commentMillis, CommentStatus.SUCCESS, comment.displayName);
    }


}
