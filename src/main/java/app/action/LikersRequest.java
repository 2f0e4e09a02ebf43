/*
 * Failure event for loading a content item's likers, keyed by content id.
 */
package app.action;

public final class LikersRequest extends Request {
    private String contentId;

    public LikersRequest(String contentId) { this.contentId = contentId; }
}
