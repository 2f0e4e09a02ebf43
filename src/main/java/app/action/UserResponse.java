/*
 * Action subtype, not a Request, that pairs a user id with a SearchResponse; the constructor sets
 * both, and both can be read through getters.
 */
package app.action;

import app.api.model.SearchResponse;

public final class UserResponse extends Action {
    private String userId;

    private SearchResponse response;
    
    public UserResponse(String userId, SearchResponse response) {
        this.userId = userId;
        this.response = response;
    }

    public String getUserId() { return userId; }

    public SearchResponse getResponse() { return this.response; }
}
