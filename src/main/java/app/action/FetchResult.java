package app.action;

/**
 * Immutable: status and newContentCheck are final and fixed at construction.
 */
public final class FetchResult extends Request {
    /**
     * Only two outcomes exist, so a switch over Status needs just these cases.
     */
    public enum Status { EMPTY, SERVER_ERROR }

    private final Status status;
    private final boolean newContentCheck;

    public FetchResult(Status status, boolean newContentCheck) {
        this.status = status;
        this.newContentCheck = newContentCheck;
    }

    public Status getStatus() { return status; }
    public boolean isNewContentCheck() { return newContentCheck; }
}
