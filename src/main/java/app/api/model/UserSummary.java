/*
 * The handle and display name of one user, used as the element type of the arrays in UserProfile.
 */
package app.api.model;

public final class UserSummary {
    @json.JsonField(name = "userHandle")
    public String userHandle;

    @json.JsonField(name = "displayName")
    public String displayName;
}
