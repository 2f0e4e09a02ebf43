/*
 * JSON model of one comment, in which each field carries its JSON key through the annotation.
 */
package app.api.model;

public final class Comment {
    @json.JsonField(name = "commentId")
    public String commentId;

    @json.JsonField(name = "sender")
    public String sender;

    @json.JsonField(name = "senderDisplayName")
    public String displayName;

    @json.JsonField(name = "commentText")
    public String commentText;

    /**
     * The type is a boxed Long, so this is null when unset.
     */
    @json.JsonField(name = "commentMillis")
    public Long commentMillis;
}
