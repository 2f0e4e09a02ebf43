package common;

/**
 * How the app came onto the device: through an installer app (a store) or loaded aside.
 */
public enum InstallSource {
    SIDELOAD(1),
    STORE(2);

    private final int id;

    InstallSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static InstallSource fromInstallerPackage(String installerPackageName) {
        return installerPackageName == null ? SIDELOAD : STORE;
    }
}
