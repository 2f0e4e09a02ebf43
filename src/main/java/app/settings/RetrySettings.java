/*
 * Immutable holder for seven retry-related values, copied verbatim from the constructor, with no
 * range checks, so minRetryDelay may exceed maxRetryDelay.
 */
package app.settings;

/*
 * Settings for report retries.
 */
public final class RetrySettings {

  public final int sessionLength;
  public final int retryCount;
  public final int retryDelay;
  public final int maxRetryDelay;
  public final int minRetryDelay;
  public final boolean shouldPrompt;
  public final int reportingInterval;

  /**
   * maxRetryDelay comes before minRetryDelay here, so swapping them at a call site still compiles.
   */
  public RetrySettings(
      int sessionLength,
      int retryCount,
      int retryDelay,
      int maxRetryDelay,
      int minRetryDelay,
      boolean shouldPrompt,
      int reportingInterval) {

    this.sessionLength = sessionLength;
    this.retryCount = retryCount;
    this.retryDelay = retryDelay;
    this.maxRetryDelay = maxRetryDelay;
    this.minRetryDelay = minRetryDelay;
    this.shouldPrompt = shouldPrompt;
    this.reportingInterval = reportingInterval;
  }

}
