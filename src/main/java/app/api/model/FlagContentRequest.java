/*
 * JSON body pairing a content id with a flagged boolean, both given to the constructor.
 */
package app.api.model;

public final class FlagContentRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "flagged")
    public boolean flagged;

    public FlagContentRequest(String contentId, boolean flagged) {
        this.contentId = contentId;
        this.flagged = flagged;
    }
}
