/*
 * Immutable bundle of settings URL, general and report URLs, identifier, instance ID, enabled flag
 * and icon info; the constructor takes settingsUrl first and instanceId fifth, unlike the field
 * order.
 */
package app.settings;

public final class SettingsUrlInfo {
    public final String identifier;
    public final String instanceId;
    public final String settingsUrl;
    public final String url;
    public final String reportUrl;
    public final boolean enabled;
    public final IconInfo icon;

    public SettingsUrlInfo(String settingsUrl, String identifier, String url, String reportUrl, String instanceId, boolean enabled, IconInfo icon) {
        this.settingsUrl = settingsUrl;
        this.identifier = identifier;
        this.url = url;
        this.reportUrl = reportUrl;
        this.instanceId = instanceId;
        this.enabled = enabled;
        this.icon = icon;
    }

}
