/*
 * Wraps one FlaggedContent, which is a content id plus a flagged boolean, given to the
 * constructor; the getter returns that same reference.
 */
package app.action;

import app.api.model.FlaggedContent;

public final class FlaggedContentAction extends Action {
    private FlaggedContent flaggedContent;

    public FlaggedContentAction(FlaggedContent flaggedContent) { this.flaggedContent = flaggedContent; }

    public FlaggedContent getFlaggedContent() { return this.flaggedContent; }
}
