/*
 * Pairs a content id with a SearchResponse, both set by the constructor; only the response can be
 * read through a getter.
 */
package app.action;

import app.api.model.SearchResponse;

public final class ContentResponseAction extends Action {
    private String contentId;
    private SearchResponse response;

    public ContentResponseAction(String contentId, SearchResponse response) {
        this.contentId = contentId;
        this.response = response;
    }

    public SearchResponse getResponse() { return this.response; }
}
