package app.action;

/**
 * Request keyed by a content id; no accessor exposes the id.
 */
public final class ContentRefRequest extends Request {
    private String contentId;

    public ContentRefRequest(String contentId) { this.contentId = contentId; }
}
