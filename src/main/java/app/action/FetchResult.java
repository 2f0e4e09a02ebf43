package app.action;

/**
 * Immutable: status and cached are final and fixed at construction.
 */
public final class FetchResult extends Request {
    /**
     * Only two outcomes exist, so a switch over Status needs just these cases.
     */
    public enum Status { EMPTY, SERVER_ERROR }

    private final Status status;
    private final boolean cached;

    public FetchResult(Status status, boolean cached) {
        this.status = status;
        this.cached = cached;
    }

    public Status getStatus() { return status; }
    public boolean isCached() { return cached; }
}
