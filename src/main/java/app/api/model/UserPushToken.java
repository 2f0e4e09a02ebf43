/*
 * Pairs a display name with a push token string, each with its own JSON key.
 */
package app.api.model;

public final class UserPushToken {
    @json.JsonField(name = "displayName")
    public String displayName;

    @json.JsonField(name = "pushToken")
    public String pushToken;
}
