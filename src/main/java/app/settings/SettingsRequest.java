/*
 * Immutable value object carrying the device, OS, app and install identifiers that SettingsManager
 * gathers in initialize and hands to SettingsController.
 */
package app.settings;

public final class SettingsRequest {

  public final String deviceModel;
  public final String osBuildVersion;
  public final String installationId;
  public final String appIdentifier;
  public final String osVersion;
  public final String appBuildVersion;
  public final String appDisplayVersion;
  public final String appName;
  public final int installerId;
  public final String instanceId;

  /**
   * There are ten positional parameters, eight of them strings, so swapping two string arguments
   * compiles without error. SettingsManager passes them in exactly this order.
   */
  public SettingsRequest(
      String deviceModel,
      String osBuildVersion,
      String installationId,
      String appIdentifier,
      String osVersion,
      String appBuildVersion,
      String appDisplayVersion,
      String appName,
      int installSourceId,
      String instanceId) {
    this.deviceModel = deviceModel;
    this.osBuildVersion = osBuildVersion;
    this.installationId = installationId;
    this.appIdentifier = appIdentifier;
    this.osVersion = osVersion;
    this.appBuildVersion = appBuildVersion;
    this.appDisplayVersion = appDisplayVersion;
    this.appName = appName;
    // installerId takes the installSourceId argument, which SettingsManager derives from the
    // installer package name through InstallSource.
    this.installerId = installSourceId;
    this.instanceId = instanceId;
  }



}
