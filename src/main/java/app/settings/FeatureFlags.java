/*
 * Immutable set of five on/off switches, copied verbatim from the constructor arguments into
 * public final fields, with nothing validated or derived.
 */
package app.settings;

/*
 * Which features are enabled / disabled
 */
public final class FeatureFlags {

  public final boolean reportsEnabled;
  public final boolean analyticsEnabled;
  public final boolean crashlyticsEnabled;
  public final boolean betaEnabled;
  public final boolean webViewEnabled;

  /**
   * Arguments are positional booleans, so callers must pass them in exactly this declared order.
   */
  public FeatureFlags(
      boolean reportsEnabled,
      boolean analyticsEnabled,
      boolean crashlyticsEnabled,
      boolean betaEnabled,
      boolean webViewEnabled) {

    this.reportsEnabled = reportsEnabled;
    this.analyticsEnabled = analyticsEnabled;
    this.crashlyticsEnabled = crashlyticsEnabled;
    this.betaEnabled = betaEnabled;
    this.webViewEnabled = webViewEnabled;
  }


}
