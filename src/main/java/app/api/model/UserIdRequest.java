/*
 * Same shape as UserIdBody: one userId field filled by the constructor.
 */
package app.api.model;

public final class UserIdRequest {
    @json.JsonField(name = "userId")
    public String userId;

    public UserIdRequest(String userId) {
        this.userId = userId;
    }
}
