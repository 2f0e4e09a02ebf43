/*
 * Carries one user id from the constructor to getUserId, with no setter.
 */
package app.action;

public final class UserIdAction extends Action {
    private String userId;

    public UserIdAction(String userId) { this.userId = userId; }

    public String getUserId() { return this.userId; }
}
