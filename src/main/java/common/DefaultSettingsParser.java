/*
 * Turns one settings JSON document into a SettingsData made of six value objects, each filled from
 * its own nested section, plus two top-level version ints. A missing required key or a wrongly
 * typed value raises JSONException. The only keys that may be absent are expiresAt, instanceId,
 * negativeText and helpUrl, which fall back to a computed expiry or null.
 */
package common;

import app.settings.BuildVersion;
import app.settings.FeatureFlags;
import app.settings.PromptSettings;
import app.settings.RetrySettings;
import app.settings.SettingsConfig;
import app.settings.SettingsData;
import app.settings.SettingsParser;
import app.settings.SettingsUrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads settings JSON whose keys are the field names of the settings classes, one object per
 * class. Without "expiresAt" the settings expire config.cacheDuration seconds from now.
 */
public class DefaultSettingsParser implements SettingsParser {

    /**
     * Reads the current time only through info and does not change the JSON. The first missing
     * required key throws JSONException, so the caller gets either a complete SettingsData or an
     * exception.
     */
    @Override
    public SettingsData parseSettings(SettingsInfo info, JSONObject json) throws JSONException {
        // All six sections are fetched before any value object is built, so a missing section
        // fails at once.
        JSONObject app = json.getJSONObject("app");
        JSONObject retry = json.getJSONObject("retry");
        JSONObject prompt = json.getJSONObject("prompt");
        JSONObject features = json.getJSONObject("features");
        JSONObject config = json.getJSONObject("config");
        JSONObject build = json.getJSONObject("build");
        // cacheDuration is in seconds and is used for both the default expiry and SettingsConfig.
        // The default expiry is info.now() plus cacheDuration * 1000L, so the sum treats now() as
        // milliseconds: for now() = 1000000 and cacheDuration = 60, the expiry is 1060000. The
        // 1000L keeps the multiplication in long arithmetic, so large durations do not overflow
        // int. The default is computed even when expiresAt is present, but optLong returns it only
        // when that key is absent.
        int cacheDuration = config.getInt("cacheDuration");
        // IconInfo is private to app.settings, so no icon status is read here.
        return new SettingsData(json.optLong("expiresAt", info.now() + cacheDuration * 1000L),
                new SettingsUrlInfo(app.getString("settingsUrl"), app.getString("identifier"),
                        app.getString("url"), app.getString("reportUrl"), app.optString("instanceId", null),
                        app.getBoolean("enabled"), null),
                new RetrySettings(retry.getInt("sessionLength"), retry.getInt("retryCount"),
                        retry.getInt("retryDelay"), retry.getInt("maxRetryDelay"), retry.getInt("minRetryDelay"),
                        retry.getBoolean("shouldPrompt"), retry.getInt("reportingInterval")),
                new PromptSettings(prompt.getString("title"), prompt.getString("message"),
                        prompt.getString("positiveText"), prompt.getBoolean("cancelable"),
                        prompt.optString("negativeText", null), prompt.getBoolean("hasHelp"),
                        prompt.optString("helpUrl", null)),
                new FeatureFlags(features.getBoolean("reportsEnabled"), features.getBoolean("analyticsEnabled"),
                        features.getBoolean("crashlyticsEnabled"), features.getBoolean("betaEnabled"),
                        features.getBoolean("webViewEnabled")),
                new SettingsConfig(config.getString("identifier"), cacheDuration, config.getInt("retryCount"),
                        config.getInt("retryDelay"), config.getInt("requestTimeout"),
                        config.getBoolean("promptAutoUpdate"), config.getBoolean("betaEnabled"),
                        config.getBoolean("showIcon"), config.getBoolean("enableAnalytics"),
                        config.getInt("settingsVersion"), config.getBoolean("forceUpdate")),
                new BuildVersion(build.getString("version"), build.getInt("maxAge")),
                json.getInt("requestVersion"), json.getInt("cacheVersion"));
    }
}
