/*
 * Wraps one private SharedPreferences file for the PreferenceStore interface, hands out its
 * editors and commits them synchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A PreferenceStore over one SharedPreferences file; a kit's file is named after its class.
 */
public class SharedPreferenceStore implements PreferenceStore {
    private final SharedPreferences preferences;

    public SharedPreferenceStore(io.fabric.sdk.android.Kit kit) {
        // The kit's fully qualified class name becomes the file name, so each kit class gets its
        // own file.
        this(kit.getContext(), kit.getClass().getName());
    }

    public SharedPreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    @Override
    public boolean commitEditor(SharedPreferences.Editor editor) {
        // commit() writes to disk before it returns and reports success, unlike apply().
        return editor.commit();
    }

    @Override
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
