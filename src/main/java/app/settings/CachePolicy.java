package app.settings;

/** Describes the cache policies that {@link SettingsSource#loadSettings} can use. */
public enum CachePolicy {
  USE_CACHE,
  /**
   * This is the policy SettingsManager.refreshSettings passes on every refresh.
   */
  SKIP_CACHE_LOOKUP,
  IGNORE_CACHE_EXPIRATION,
}
