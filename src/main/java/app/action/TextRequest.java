package app.action;

/**
 * Request built from a user id; the id has no getter.
 */
public final class TextRequest extends Request {
    private String userId;

    public TextRequest(String userId) { this.userId = userId; }
}
