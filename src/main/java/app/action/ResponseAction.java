/*
 * Wraps one SearchResponse, the top of the hits tree, which is set at construction and returned by
 * getResponse.
 */
package app.action;

import app.api.model.SearchResponse;

public final class ResponseAction extends Action {
    private SearchResponse response;

    public ResponseAction(SearchResponse response) {
        this.response = response;
    }

    public SearchResponse getResponse() { return this.response; }
}
