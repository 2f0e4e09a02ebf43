/*
 * JSON body pairing a content id with a liked boolean, both set by the constructor.
 */
package app.api.model;

public final class LikeContentRequest {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "liked")
    public boolean liked;

    public LikeContentRequest(String contentId, boolean liked) {
        this.contentId = contentId;
        this.liked = liked;
    }
}
