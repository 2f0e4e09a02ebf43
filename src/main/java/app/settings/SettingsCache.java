/*
 * Reads and writes settings JSON, storing each write with its expiry time.
 */
package app.settings;

import org.json.JSONObject;

public interface SettingsCache {
    JSONObject readCache();

    void writeCache(long expiresAt, JSONObject settings);
}
