package app.action;

/**
 * Request holding a content id with no accessor for it.
 */
public final class ContentRefreshRequest extends Request {
    private String contentId;

    public ContentRefreshRequest(String contentId) { this.contentId = contentId; }
}
