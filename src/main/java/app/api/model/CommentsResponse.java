package app.api.model;

/**
 * JSON wrapper whose comments key holds an array of Comment objects.
 */
public final class CommentsResponse {
    @json.JsonField(name = "comments")
    public Comment[] comments;
}
