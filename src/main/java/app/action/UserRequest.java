/*
 * Request subtype that carries one user id, fixed at construction.
 */
package app.action;

public final class UserRequest extends Request {
    private String userId;

    public UserRequest(String userId) { this.userId = userId; }

    public String getUserId() { return this.userId; }
}
