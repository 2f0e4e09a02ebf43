/*
 * Failure event for loading a user profile, keyed by user id.
 */
package app.action;

public final class UserProfileRequest extends Request {
    private String userId;

    public UserProfileRequest(String userId) { this.userId = userId; }
}
