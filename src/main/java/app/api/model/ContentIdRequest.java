/*
 * Same shape as ContentIdBody: one contentId field, set by the constructor.
 */
package app.api.model;

public final class ContentIdRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    public ContentIdRequest(String contentId) {
        this.contentId = contentId;
    }
}
