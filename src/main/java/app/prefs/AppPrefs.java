/*
 * Static helpers that read and write typed values in one private SharedPreferences file, which is
 * looked up by name through the application context on every call. Writes go through apply(), so
 * they show in memory at once and reach disk in the background, and later reads see the new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garveno.client.GarvenoApplication;

/**
 * The app's own settings, all kept in one SharedPreferences file.
 */
public final class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";

    public static SharedPreferences getPrefs() {
        return GarvenoApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * Adds one to the stored value (defValue when absent) and returns the new value.
     */
    public static synchronized int increment(String key, int defValue) {
        // getInt and putInt each fetch the preferences again. synchronized only stops two
        // increment calls from interleaving, not a putInt made elsewhere. Example: an absent key
        // with defValue 0 stores and returns 1.
        int value = getInt(key, defValue) + 1;
        putInt(key, value);
        return value;
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * True once the sign-up flow has stored "phone_number_verified".
     */
    public static boolean isPhoneNumberVerified() {
        return getPrefs().getBoolean("phone_number_verified", false);
    }

    /**
     * Keeps the viewer's last known position for getCachedLatitude and getCachedLongitude.
     */
    public static void setMyViewerGpsLocation(float latitude, float longitude) {
        // Both coordinates go through one editor, so they are applied together and a reader never
        // sees one new value beside one old one.
        getPrefs().edit().putFloat("my_viewer_gps_latitude", latitude)
                .putFloat("my_viewer_gps_longitude", longitude).apply();
    }

    public static float getCachedLatitude() {
        // Returns 0f until setMyViewerGpsLocation has run at least once.
        return getPrefs().getFloat("my_viewer_gps_latitude", 0f);
    }

    public static float getCachedLongitude() {
        return getPrefs().getFloat("my_viewer_gps_longitude", 0f);
    }
}
