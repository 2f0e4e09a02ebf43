/*
 * Wraps SharedPreferences access, handing out editors and committing them through one place.
 */
package app.prefs;

import android.content.SharedPreferences;

public interface PreferenceStore {
    SharedPreferences getSharedPreferences();

    boolean commitEditor(SharedPreferences.Editor editor);

    SharedPreferences.Editor edit();
}
