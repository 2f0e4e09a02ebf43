/*
 * Immutable set of settings values: cache, retry and timeout numbers, a settings version, feature
 * flags and an identifier, all fixed at construction.
 */
package app.settings;

public final class SettingsConfig {
    public final int cacheDuration;
    public final int settingsVersion;
    public final int retryCount;
    public final int retryDelay;
    public final int requestTimeout;

    public final boolean promptAutoUpdate;
    public final boolean betaEnabled;
    public final boolean showIcon;
    public final boolean enableAnalytics;
    public final boolean forceUpdate;

    public final String identifier;

    /**
     * The constructor order differs from the field order; settingsVersion comes after the four
     * feature flags and before forceUpdate, so positional calls must follow this signature.
     */
    public SettingsConfig(String identifier, int cacheDuration, int retryCount, int retryDelay, int requestTimeout, boolean promptAutoUpdate, boolean betaEnabled, boolean showIcon, boolean enableAnalytics, int settingsVersion, boolean forceUpdate) {
        this.identifier = identifier;
        this.cacheDuration = cacheDuration;
        this.retryCount = retryCount;
        this.retryDelay = retryDelay;
        this.requestTimeout = requestTimeout;
        this.promptAutoUpdate = promptAutoUpdate;
        this.betaEnabled = betaEnabled;
        this.showIcon = showIcon;
        this.enableAnalytics = enableAnalytics;
        this.settingsVersion = settingsVersion;
        this.forceUpdate = forceUpdate;
    }
}
