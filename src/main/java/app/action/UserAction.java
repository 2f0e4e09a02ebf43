/*
 * Action subtype holding one user id, set by the constructor.
 */
package app.action;

public final class UserAction extends Action {
    private String userId;

    public UserAction(String userId) { this.userId = userId; }

    public String getUserId() {
        return this.userId;
    }
}
