package app.action;

import app.api.model.SearchResponse;

/**
 * Action subtype holding a SearchResponse from its constructor; getResponse returns that same
 * reference.
 */
public final class SearchAction extends Action {
    private SearchResponse response;

    public SearchAction(SearchResponse response) { this.response = response; }

    public SearchResponse getResponse() { return this.response; }
}
