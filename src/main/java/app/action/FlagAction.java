/*
 * Action subtype that exposes one boolean through isFlagged.
 */
package app.action;

public final class FlagAction extends Action {
    private boolean flagged;

    public boolean isFlagged() { return this.flagged; }
}
