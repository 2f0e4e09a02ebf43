/*
 * Request subtype holding a content id and a comment id; only the comment id can be read through a
 * getter.
 */
package app.action;

public final class ContentCommentRequest extends Request {
    private String contentId;
    private String commentId;

    public ContentCommentRequest(String contentId, String commentId) {
        this.contentId = contentId;
        this.commentId = commentId;
    }

    public String getCommentId() { return this.commentId; }
}
