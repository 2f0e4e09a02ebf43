package app.settings;

/**
 * Source of settings data.
 */
public interface SettingsSource {

  SettingsData loadSettings(CachePolicy cachePolicy);

  /**
   * Called by SettingsManager.loadCachedSettings. A null return still releases waiters.
   */
  SettingsData loadCachedSettings();
}
