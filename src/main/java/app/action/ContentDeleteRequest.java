package app.action;

/**
 * Request carrying a content id that has no getter here.
 */
public final class ContentDeleteRequest extends Request {
    private String contentId;

    public ContentDeleteRequest(String contentId) { this.contentId = contentId; }
}
