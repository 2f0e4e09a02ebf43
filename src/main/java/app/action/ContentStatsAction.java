/*
 * Wraps a ContentLikeStats given at construction, and getStats returns the same reference.
 */
package app.action;

import app.api.model.ContentLikeStats;

public final class ContentStatsAction extends Action {
    private ContentLikeStats stats;

    public ContentStatsAction(ContentLikeStats stats) { this.stats = stats; }

    public ContentLikeStats getStats() { return this.stats; }
}
