/*
 * Failure event for a flag request, holding the flagged content's id.
 */
package app.action;

public final class FlagRequest extends Request {
    private String contentId;

    public FlagRequest(String contentId) { this.contentId = contentId; }
}
