/*
 * JSON body with one userId field, set by the constructor.
 */
package app.api.model;

public final class UserIdBody {
    @json.JsonField(name = "userId")
    public String userId;

    public UserIdBody(String userId) {
        this.userId = userId;
    }
}
