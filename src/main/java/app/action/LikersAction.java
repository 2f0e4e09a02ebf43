/*
 * Wraps a LikersResponse given at construction, and getLikers returns the same reference.
 */
package app.action;

import app.api.model.LikersResponse;

public final class LikersAction extends Action {
    private LikersResponse likers;

    public LikersAction(LikersResponse likers) { this.likers = likers; }

    public LikersResponse getLikers() { return this.likers; }
}
