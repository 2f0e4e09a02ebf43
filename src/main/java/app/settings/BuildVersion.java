/*
 * Immutable pair of a version string and its maxAge value.
 */
package app.settings;

public final class BuildVersion {
    public final String version;
    public final int maxAge;

    public BuildVersion(String version, int maxAge) {
        this.version = version;
        this.maxAge = maxAge;
    }

}
