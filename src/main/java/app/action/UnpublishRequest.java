/*
 * Failure event for unpublishing content, holding that content's id unchanged.
 */
package app.action;

public final class UnpublishRequest extends Request {
    private String contentId;

    public UnpublishRequest(String contentId) { this.contentId = contentId; }
}
