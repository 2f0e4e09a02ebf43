package app.action;

import app.api.model.SearchResponse;

/**
 * Immutable pair of a search response and a flag, both final.
 */
public final class FlaggedResponseAction extends Action {
    private final SearchResponse response;
    private final boolean flagged;

    public FlaggedResponseAction(SearchResponse response, boolean flagged) {
        this.response = response;
        this.flagged = flagged;
    }

    public SearchResponse getResponse() { return response; }
    public boolean isFlagged() { return flagged; }
}
