/*
 * Holds one userId under the JSON key userId, set at construction.
 */
package app.api.model;

public final class UserIdQuery {
    @json.JsonField(name = "userId")
    public String userId;

    public UserIdQuery(String userId) {
        this.userId = userId;
    }
}
