/*
 * Request subtype carrying one content id, set in the constructor, with no setter.
 */
package app.action;

public final class ContentRequest extends Request {
    private String contentId;

    public ContentRequest(String contentId) { this.contentId = contentId; }

    public String getContentId() { return this.contentId; }
}
