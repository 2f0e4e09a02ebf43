package app.api.model;

/**
 * Like state for one content id; the primitive fields default to false and 0.
 */
public final class ContentLikeStats {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "liked")
    public boolean liked;

    @json.JsonField(name = "likeCount")
    public int likeCount;
}
