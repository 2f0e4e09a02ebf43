/*
 * Request subtype holding one final content id, fixed at construction.
 */
package app.action;

public final class EditPhotoRequest extends Request {
    private final String contentId;

    public EditPhotoRequest(String contentId) { this.contentId = contentId; }

    public String getContentId() { return contentId; }
}
