package app.action;

import app.api.model.CommentsResponse;

/**
 * Wraps one CommentsResponse given at construction, and getComments returns that same reference.
 */
public final class CommentsAction extends Action {
    private CommentsResponse comments;

    public CommentsAction(CommentsResponse comments) { this.comments = comments; }

    public CommentsResponse getComments() { return this.comments; }
}
