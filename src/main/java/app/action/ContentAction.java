/*
 * Carries a single content id, set once by the constructor and read back unchanged.
 */
package app.action;

public final class ContentAction extends Action {
    private String contentId;

    public ContentAction(String contentId) { this.contentId = contentId; }

    public String getContentId() { return this.contentId; }
}
