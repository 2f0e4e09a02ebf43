package app.action;

/**
 * Immutable request for one content id, since the field is final.
 */
public final class ContentDetailRequest extends Request {
    private final String contentId;

    public ContentDetailRequest(String contentId) { this.contentId = contentId; }

    public String getContentId() { return contentId; }
}
