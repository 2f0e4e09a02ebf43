package common;

/**
 * Identifies the app and the device to the settings server.
 */
public interface AppInfo {

    String getAppIdentifier();

    String getInstallerPackageName();

    String getOsBuildVersion();

    String getInstallationId();

    String getRequestAppIdentifier();

    String getOsVersion();
}
