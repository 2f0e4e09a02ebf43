/*
 * Holds one content id, keyed contentId, set by the constructor.
 */
package app.api.model;

public final class ContentReference {
    @json.JsonField(name = "contentId")
    public String contentId;

    public ContentReference(String contentId) { this.contentId = contentId; }
}
