/*
 * Holds one field, authToken, labelled with the JSON key auth_token.
 */
package app.api.model;

public final class AuthTokenBody {
    @json.JsonField(name = "auth_token")
    public String authToken;
}
