/*
 * Represents a displayed photo with its owner, caption, time, like and flag state, and a preview
 * list of comments. It is built either from a local PhotoDraft for a freshly taken photo or from a
 * search hit returned by the API. It is then passed between screens as a Parcelable. The comments
 * list is final and only filled by constructors, so callers mutate its contents rather than
 * replacing it.
 */
package com.garveno.client.global;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.model.ContentDetails;
import app.api.model.SearchHit;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 *  Photo URL, likes, comments, etc
 */
public final class Photo implements Parcelable {

    private static String TAG = "Photo";
    
    // The id of the search hit that this photo was created from
    public String contentId;
    public Uri uri;
    public String description;
    public String userId;
    public long timestampMillis;
    public boolean liked = false;
    public boolean flagged = false;
    public int likeCount = 0;
    public int commentCount = 0;
    public String location;

    public String displayName;
    public String previewUrl;
    public final List<Comment> comments = new ArrayList<>();

    /*
     * Private constructor
     */
    private Photo(String contentId, Uri uri, String previewUrl, boolean liked, boolean flagged,
                  int commentCount, List<Comment> comments, String displayName) {
        this.contentId =  contentId;
        this.uri = uri;
        this.previewUrl = previewUrl;
        this.liked = liked;
        this.flagged = flagged;
        this.commentCount = commentCount;
        // Copies the elements into this photo's own list, so later changes to the caller's list do
        // not affect it.
        this.comments.addAll(comments);
        this.displayName = displayName;
    }

    /**
     * Creates an instance of a {@link Photo} based on a {@link PhotoDraft}
     * @param stagedPhoto
     * @return Photo instance
     */
    public static Photo fromDraft(PhotoDraft stagedPhoto){
        // A draft has no server id, preview or counts yet, so those start empty or zero.
        Photo photo = new Photo(null, stagedPhoto.uri,
                null, false, false, 0, new ArrayList<Comment>(), null);
        // The current session's user is taken as the author.
        photo.userId = AppSession.INSTANCE.getUserId();
        // The draft's description is the caption; its title (the source id) is not carried over.
        photo.description = stagedPhoto.description;
        // The timestamp is the moment of conversion, not when the picture was taken.
        photo.timestampMillis = new DateTime().getMillis();
        return photo;
    }

    /**
     * Takes a {@link SearchHit} from the search response and converts it to a Photo
     * @param result
     * @return Photo
     */
    public static Photo fromResponse(SearchHit result) {
        ContentDetails fields = result.fields;
        app.api.model.Comment[] apiComments = fields.commentsPreview;
        List<Comment> comments = new ArrayList<>();

        // A hit without a comment preview yields an empty list.
        if (apiComments != null) {
            for (app.api.model.Comment c : apiComments) {
                // Incomplete API comments come back null and are dropped. API order a, b, c ends
                // up as c, b, a.
                Comment comment = Comment.fromApiComment(c);
                if (comment != null) {
                    // Add each comment to the front of the list, reversing the API order.
                    comments.add(0, comment);
                }
            }
        }

        Photo photo = new Photo(result.id, Uri.parse(fields.url), fields.previewUrl,
                fields.liked, fields.flagged, fields.commentCount,
                comments, fields.displayName);

        photo.userId = fields.authorId;
        photo.description = fields.description;
        // pubTime is parsed by Joda-Time's DateTime constructor and stored as epoch milliseconds.
        photo.timestampMillis = new DateTime(fields.pubTime).getMillis();
        photo.likeCount = fields.likes;
        photo.location = fields.location;

        return photo;
    }

    @Override public int describeContents() {
        return 0;
    }


    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        // uri must be non-null here, since toString is called on it.
        dest.writeString(uri.toString());
        dest.writeString(description);
        dest.writeLong(timestampMillis);
        dest.writeString(userId);
        // Booleans are written as 1 or 0 and restored by comparing with 1.
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeString(previewUrl);
        dest.writeInt(likeCount);
        dest.writeString(displayName);
        // Each Comment is written as a Parcelable through its own writeToParcel.
        dest.writeList(comments);
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private Photo(Parcel in) {
        contentId = in.readString();
        uri = Uri.parse(in.readString());
        description = in.readString();
        timestampMillis = in.readLong();
        userId = in.readString();
        liked = in.readInt() == 1;
        flagged = in.readInt() == 1;
        previewUrl = in.readString();
        likeCount = in.readInt();
        displayName = in.readString();
        comments.clear();
        // Comment's class loader lets readList find the Comment CREATOR when rebuilding each
        // element.
        in.readList(comments, Comment.class.getClassLoader());
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Photo[size];
        }
    };
}
