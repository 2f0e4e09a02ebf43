/*
 * Single-method contract that turns a SettingsRequest into a JSONObject.
 */
package app.settings;

import org.json.JSONObject;

public interface RequestBuilder {

    JSONObject toJson(SettingsRequest settingsRequest);

}
