package app.action;

/**
 * Request carrying a content id; nothing reads it back out.
 */
public final class ContentHideRequest extends Request {
    private String contentId;

    public ContentHideRequest(String contentId) { this.contentId = contentId; }
}
