/*
 * The handle and display name of one liker, as JSON fields.
 */
package app.api.model;

public final class LikerInfo {
    @json.JsonField(name = "userHandle")
    public String userHandle;

    @json.JsonField(name = "displayName")
    public String displayName;
}
