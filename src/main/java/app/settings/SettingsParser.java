/*
 * Turns SettingsInfo plus raw JSON into SettingsData, and malformed JSON throws JSONException.
 */
package app.settings;

import common.SettingsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsParser {

  SettingsData parseSettings(SettingsInfo info, JSONObject json) throws JSONException;
}
