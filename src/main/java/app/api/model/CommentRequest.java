/*
 * JSON body holding a content id, a comment id, a comment type and text; the single constructor
 * sets all four together, and each field is keyed by its own name.
 */
package app.api.model;

public final class CommentRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "commentId")
    public String commentId;

    @json.JsonField(name = "commentType")
    public String commentType;

    @json.JsonField(name = "commentText")
    public String commentText;

    public CommentRequest(String contentId, String commentId, String commentType, String commentText) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.commentType = commentType;
        this.commentText = commentText;
    }
}
