package common;

/**
 * What a settings parser needs besides the JSON: the current time.
 */
public interface SettingsInfo {

    long now();
}
