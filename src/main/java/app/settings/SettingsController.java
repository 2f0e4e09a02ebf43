/*
 * Produces settings data for a kit, preferring a cached copy and otherwise fetching, parsing and
 * caching fresh JSON. loadSettings first checks that settings are enabled for the kit's context,
 * then reads the cache unless the build is debuggable or the instance identifier moved, then
 * fetches, and finally falls back to a stale cached copy. Each successful fetch saves the current
 * instance identifier, which later calls compare against.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.common.Clock;
import app.common.ContextCheck;
import app.common.IdentifierUtils;
import app.prefs.PreferenceStore;
import app.prefs.SharedPreferenceStore;

final class SettingsController implements SettingsSource{

    private final io.fabric.sdk.android.Kit kit;
    private final SettingsCache cache;
    private final SettingsRequest requestData;
    private final SettingsParser parser;
    private final RequestBuilder fetcher;

    private final PreferenceStore preferences;
    private final Clock clock;

    private static final String EXISTING_INSTANCE_IDENTIFIER_KEY = "existing_instance_identifier";

    public SettingsController(io.fabric.sdk.android.Kit kit, SettingsRequest requestData, Clock clock, SettingsParser parser, SettingsCache cache, RequestBuilder fetcher) {
        this.kit = kit;
        this.requestData = requestData;
        this.clock = clock;
        this.parser = parser;
        this.cache = cache;
        this.fetcher = fetcher;
        this.preferences = new SharedPreferenceStore(kit);
    }

    @Override
    public SettingsData loadCachedSettings() {
        // Uses USE_CACHE, so an unexpired cached copy wins over a fetch.
        return loadSettings(CachePolicy.USE_CACHE);
    }

    @Override
    public SettingsData loadSettings(CachePolicy cachePolicy) {
        SettingsData parsedSettings = null;

        boolean settingsEnabled = new ContextCheck().isEnabled(kit.getContext());
        // Returns null before touching cache or network.
        if (!settingsEnabled) {
            return null;
        }

        try {
            // The cache is bypassed when the instance identifier changed since the last fetch
            boolean ignoreCache = io.fabric.sdk.android.Fabric.isDebuggable() || isInstanceIdentifierChanged();
            if (!ignoreCache) {
                parsedSettings = readCachedSettings(cachePolicy);
            }
            if (parsedSettings == null) {
                // Reached when the cache was skipped, empty, unparseable or expired; the raw JSON
                // is kept so it can be cached verbatim.
                JSONObject toBeParsed = fetcher.toJson(requestData);
                if (toBeParsed != null) {
                    parsedSettings = parser.parseSettings(clock, toBeParsed);
                }
                if (parsedSettings != null) {
                    // Cache and identifier update only after a successful parse, so a failed fetch
                    // leaves the old identifier and later calls still bypass the cache.
                    cache.writeCache(parsedSettings.expiresAt, toBeParsed);
                    saveInstanceIdentifier(getInstanceIdentifier());
                }
            }
            // Stale cached settings are accepted regardless of expiry, even when the cache was
            // bypassed above.
            parsedSettings = parsedSettings == null ? readCachedSettings(CachePolicy.IGNORE_CACHE_EXPIRATION) : parsedSettings;

        } catch (Exception e) {
        }
        // After an exception this returns whatever parsedSettings held at that point, which is
        // non-null if parsing succeeded but caching failed.
        return parsedSettings;
    }

    /**
     * Returns cached settings only if lookup is allowed, the JSON exists and parses, and, unless
     * IGNORE_CACHE_EXPIRATION, it is unexpired at clock.now(); every other path, exceptions
     * included, yields null.
     */
    private SettingsData readCachedSettings(CachePolicy cachePolicy) {
        SettingsData result = null;

        try {
            if (CachePolicy.SKIP_CACHE_LOOKUP.equals(cachePolicy)) {
                return result;
            }

            JSONObject cached = cache.readCache();
            if (cached == null) {
                return result;
            }

            SettingsData cachedSettings = parser.parseSettings(clock, cached);
            if (cachedSettings == null) {
                return result;
            }

            long currentTime = clock.now();
            if (!CachePolicy.IGNORE_CACHE_EXPIRATION.equals(cachePolicy) && cachedSettings.isExpired(currentTime)) {
                return result;
            }

            result = cachedSettings;
        } catch (Exception e) {
        }

        return result;
    }

    String getInstanceIdentifier() {
        return IdentifierUtils.toIdentifier(IdentifierUtils.sourceOf(kit.getContext()));
    }

    String getStoredInstanceIdentifier() {
        // Falls back to the default when the key has never been written.
        return preferences.getSharedPreferences().getString(EXISTING_INSTANCE_IDENTIFIER_KEY, "");
    }

    /**
     * The editor is committed through the store, which the lint suppression covers; the boolean is
     * the store's commit result.
     */
    @SuppressLint("CommitPrefEdits")
    boolean saveInstanceIdentifier(String identifier) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EXISTING_INSTANCE_IDENTIFIER_KEY, identifier);
        return preferences.commitEditor(editor);
    }

    boolean isInstanceIdentifierChanged() {
        return !getStoredInstanceIdentifier().equals(getInstanceIdentifier());
    }
}
