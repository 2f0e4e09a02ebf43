/*
 * Immutable holder of an app's identity, build and version details, display name, icon, target
 * SDK, source URL, instance identifier and kits; every field is set once in the constructor and
 * exposed publicly.
 */
package app.settings;

import java.util.Collection;

public final class AppInfo {

    public final String appId;
    public final String apiKey;

    public final String buildId;
    public final String versionCode;
    public final String versionName;

    public final String name;
    public final IconResourceInfo icon;

    public final String sourceUrl;
    public final int targetSdk;
    public final String instanceIdentifier;

    public final Collection<io.fabric.sdk.android.KitInfo> kits;

    /**
     * Arguments are positional and their order differs from the field order, with apiKey before
     * appId, so callers must match this signature exactly.
     */
    public AppInfo(String apiKey, String appId, String versionCode, String versionName, String buildId, String name, int targetSdk, String sourceUrl, String instanceIdentifier, IconResourceInfo icon, Collection<io.fabric.sdk.android.KitInfo> kits) {
        this.apiKey = apiKey;
        this.appId = appId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.buildId = buildId;
        this.name = name;
        this.targetSdk = targetSdk;
        this.sourceUrl = sourceUrl;
        this.instanceIdentifier = instanceIdentifier;
        this.icon = icon;
        this.kits = kits;
    }


}
