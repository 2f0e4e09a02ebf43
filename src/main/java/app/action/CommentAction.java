/*
 * Holds a content id and a comment id, both passed to the constructor; only the comment id has a
 * getter.
 */
package app.action;

public final class CommentAction extends Action {
    private String contentId;
    private String commentId;

    public CommentAction(String contentId, String commentId) {
        this.contentId = contentId;
        this.commentId = commentId;
    }

    public String getCommentId() { return this.commentId; }
}
