package app.settings;

import android.content.Context;

import common.AppInfo;
import common.CommonUtils;
import common.DefaultSettingsParser;
import common.DeviceIdentifier;
import common.InstallSource;
import network.HttpRequestFactory;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Controls the behavior for loading app settings from a {@link SettingsSource}.
 *
 * <p>Singleton.
 */
public final class SettingsManager {

  /** Stores the loaded SettingsData. */
  private final AtomicReference<SettingsData> settingsRef = new AtomicReference<>();

  /**
   * Count of one, so awaitSettings blocks only until the first publish. Later publishes just
   * replace the stored value.
   */
  private final CountDownLatch initLatch = new CountDownLatch(1);
  private SettingsSource settingsLoader;
  private boolean initialized = false;

  private SettingsManager() {}

  public static SettingsManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Runs once. Later calls return immediately and ignore their arguments. This must come before
   * loadCachedSettings or refreshSettings, which dereference settingsLoader.
   */
  public synchronized SettingsManager initialize(io.fabric.sdk.android.Kit kitData,
                                                AppInfo appInfo,
                                                HttpRequestFactory httpRequestFactory,
                                                String appName,
                                                String appDisplayVersion,
                                                String googleAppId) {
    if (initialized) {
      return this;
    }

    if (settingsLoader == null) {
      Context context = kitData.getContext();
      String appIdentifier = appInfo.getAppIdentifier();
      String deviceModel = new DeviceIdentifier().getDeviceModel(context);
      String installerPackageName = appInfo.getInstallerPackageName();

      DefaultSettingsParser settingsJsonParser = new DefaultSettingsParser();
      app.common.Clock clock = new app.common.Clock();
      CacheController cacheController = new CacheController(kitData);
      String instanceId = CommonUtils.getInstanceId(context);
      // Locale.US keeps the formatted URL independent of the device locale.
      String settingsURL = String.format(Locale.US,
          "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings",
          appIdentifier);
      SettingsHttpRequest settingsHttpRequest =
          new SettingsHttpRequest(kitData, googleAppId, settingsURL, httpRequestFactory);
      String osBuildVersion = appInfo.getOsBuildVersion();
      String installationId = appInfo.getInstallationId();
      String requestAppIdentifier = appInfo.getRequestAppIdentifier();
      String osVersion = appInfo.getOsVersion();
      String appBuildVersion = CommonUtils.formatBuildVersion(CommonUtils.getBuildId(context));
      int installSourceId = InstallSource.fromInstallerPackage(installerPackageName).getId();
      SettingsRequest settingsRequest =
          new SettingsRequest(
              deviceModel, osBuildVersion, installationId, requestAppIdentifier, osVersion,
              appBuildVersion, appDisplayVersion, appName, installSourceId, instanceId);
      this.settingsLoader =
          new SettingsController(
              kitData, settingsRequest, clock, settingsJsonParser, cacheController,
              settingsHttpRequest);
    }
    initialized = true;
    return this;
  }

  /**
   * Waits for the settings loading to complete, either through {@link #loadCachedSettings()} or
   * {@link #refreshSettings()}.
   *
   * @return the loaded settings, or {@code null} if loading failed or the wait was interrupted.
   */
  public SettingsData awaitSettings() {
    try {
      // Returns after the first publish, even if that publish was null. The value read may already
      // be a newer one.
      initLatch.await();
      return settingsRef.get();
    } catch (InterruptedException e) {
    }
    return null;
  }

  /**
   * Loads cached settings synchronously and publishes them.
   *
   * @return Returns {@code true} if the settings are loaded successfully and {@code false}
   *     otherwise.
   */
  public synchronized boolean loadCachedSettings() {
    SettingsData settings = settingsLoader.loadCachedSettings();
    publishSettings(settings);
    return settings != null;
  }

  /**
   * Loads settings synchronously, skipping the cache lookup, and publishes them.
   *
   * @return Returns {@code true} if the settings are loaded successfully and {@code false}
   *     otherwise.
   */
  public synchronized boolean refreshSettings() {
    SettingsData settings = settingsLoader.loadSettings(CachePolicy.SKIP_CACHE_LOOKUP);
    // A null result is published too. It replaces earlier settings and still releases waiters.
    publishSettings(settings);
    return settings != null;
  }

  private void publishSettings(SettingsData settingsData) {
    // The value is set before countDown so that a released waiter reads it rather than an older
    // value.
    settingsRef.set(settingsData);
    initLatch.countDown();
  }

  /**
   * The holder class is initialized on the first getInstance call, and JVM class initialization
   * makes this creation lazy and thread-safe.
   */
  static final class InstanceHolder {
    private static final SettingsManager INSTANCE = new SettingsManager();
  }
}
