package app.settings;

/**
 * Immutable snapshot that SettingsManager publishes through an AtomicReference and hands to
 * every awaiting thread.
 */
public final class SettingsData {

  public final long expiresAt;
  public final SettingsUrlInfo appInfo;
  public final RetrySettings settingsValues;
  public final PromptSettings dialogOptions;
  public final FeatureFlags featureFlags;
  public final SettingsConfig promptSettings;
  public final BuildVersion cacheState;
  public final int cacheVersion;
  public final int requestVersion;

  public SettingsData(
      long expiresAt,
      SettingsUrlInfo appInfo,
      RetrySettings settingsValues,
      PromptSettings dialogOptions,
      FeatureFlags featureFlags,
      SettingsConfig promptSettings,
      BuildVersion cacheState,
      int requestVersion,
      int cacheVersion) {

    this.expiresAt = expiresAt;
    this.appInfo = appInfo;
    this.settingsValues = settingsValues;
    this.dialogOptions = dialogOptions;
    this.featureFlags = featureFlags;
    this.promptSettings = promptSettings;
    this.cacheVersion = cacheVersion;
    this.cacheState = cacheState;
    this.requestVersion = requestVersion;
  }

  /**
   * Strictly earlier counts as expired: with expiresAt 1000, a time of 1000 is not expired, but
   * 1001 is.
   */
  public boolean isExpired(long currentTimeMillis) {
    return expiresAt < currentTimeMillis;
  }
}
