/*
 * Failure event for a like request, holding the liked content's id.
 */
package app.action;

public final class LikeRequest extends Request {
    private String contentId;

    public LikeRequest(String contentId) { this.contentId = contentId; }
}
