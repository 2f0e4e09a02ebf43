package app.action;

/**
 * Request carrying a content id; no accessor exposes it.
 */
public final class ContentPingRequest extends Request {
    private String contentId;

    public ContentPingRequest(String contentId) { this.contentId = contentId; }
}
