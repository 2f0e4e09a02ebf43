/*
 * Pairs a user id with a UserProfile; the constructor sets both together, and each is read through
 * its own getter.
 */
package app.action;

import app.api.model.UserProfile;

public final class UserProfileAction extends Action {
    private String userId;

    private UserProfile profile;

    public UserProfileAction(String userId, UserProfile profile) {
        this.userId = userId;

        this.profile = profile;
    }

    public String getUserId() { return this.userId; }

    public UserProfile getProfile() { return this.profile; }
}
