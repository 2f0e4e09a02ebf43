/*
 * Single-field JSON body carrying a content id under the key contentId.
 */
package app.api.model;

public final class ContentIdBody {
    @json.JsonField(name = "contentId")
    public String contentId;

    public ContentIdBody(String contentId) {
        this.contentId = contentId;
    }
}
