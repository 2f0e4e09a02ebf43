package app.action;

import app.api.model.SearchResponse;

/**
 * The home feed's response, and whether it answers the notification check for new content; both
 * final.
 */
public final class HomeFeedAction extends Action {
    private final SearchResponse response;
    private final boolean newContentCheck;

    public HomeFeedAction(SearchResponse response, boolean newContentCheck) {
        this.response = response;
        this.newContentCheck = newContentCheck;
    }

    public SearchResponse getResponse() { return response; }
    public boolean isNewContentCheck() { return newContentCheck; }
}
