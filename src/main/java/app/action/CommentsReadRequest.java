/*
 * Failure event naming one content item by its id, kept as given.
 */
package app.action;

public final class CommentsReadRequest extends Request {
    private String contentId;

    public CommentsReadRequest(String contentId) { this.contentId = contentId; }
}
