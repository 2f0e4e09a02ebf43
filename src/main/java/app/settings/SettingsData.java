/*
 * Bundles the parsed settings sections with an absolute expiry time and two version numbers, and
 * isExpired compares that time against a caller-supplied clock.
 */
package app.settings;

/**
 * Immutable snapshot that SettingsManager publishes through an AtomicReference and hands to
 * every awaiting thread.
 */
public final class SettingsData {

  public final long expiresAt;
  public final SettingsUrlInfo appInfo;
  public final RetrySettings retrySettings;
  public final PromptSettings promptSettings;
  public final FeatureFlags featureFlags;
  public final SettingsConfig config;
  public final BuildVersion buildVersion;
  public final int cacheVersion;
  public final int requestVersion;

  /**
   * requestVersion precedes cacheVersion in the parameter list, the reverse of the field order, so
   * positional callers must follow this order.
   */
  public SettingsData(
      long expiresAt,
      SettingsUrlInfo appInfo,
      RetrySettings retrySettings,
      PromptSettings promptSettings,
      FeatureFlags featureFlags,
      SettingsConfig config,
      BuildVersion buildVersion,
      int requestVersion,
      int cacheVersion) {

    this.expiresAt = expiresAt;
    this.appInfo = appInfo;
    this.retrySettings = retrySettings;
    this.promptSettings = promptSettings;
    this.featureFlags = featureFlags;
    this.config = config;
    this.cacheVersion = cacheVersion;
    this.buildVersion = buildVersion;
    this.requestVersion = requestVersion;
  }

  /**
   * The comparison is strict: with expiresAt 1000, a time of 1000 is still valid and 1001 is
   * expired.
   */
  public boolean isExpired(long currentTimeMillis) {
    return expiresAt < currentTimeMillis;
  }
}
