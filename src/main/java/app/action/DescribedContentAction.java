/*
 * Immutable pair of a content id and a description: both fields are final, set only by the
 * constructor and read through plain getters.
 */
package app.action;

public final class DescribedContentAction extends Action {
    private final String contentId;
    private final String description;

    public DescribedContentAction(String contentId, String description) {
        this.contentId = contentId;
        this.description = description;
    }

    public String getContentId() { return contentId; }
    public String getDescription() { return description; }
}
