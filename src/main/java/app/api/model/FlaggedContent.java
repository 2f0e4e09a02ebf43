/*
 * A content id with its flagged boolean, which defaults to false.
 */
package app.api.model;

public final class FlaggedContent {
    @json.JsonField(name = "contentId")
    public String contentId;

    @json.JsonField(name = "flagged")
    public boolean flagged;
}
