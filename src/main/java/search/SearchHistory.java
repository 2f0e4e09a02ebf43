package search;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the display name last seen for each user handle, so lists, comments and
 * notifications can show names for the handles they carry.
 */
public final class SearchHistory {

    private static final Map<String, String> displayNames = new ConcurrentHashMap<>();

    private SearchHistory() {
    }

    /**
     * Stores the name for the handle. A null handle or name stores nothing.
     */
    public static void saveUser(String handle, String displayName) {
        if (handle != null && displayName != null) {
            displayNames.put(handle, displayName);
        }
    }

    public static boolean isSaved(String handle) {
        return handle != null && displayNames.containsKey(handle);
    }

    /**
     * The saved name, or the handle itself when no name is known.
     */
    public static String displayName(String handle) {
        String name = handle == null ? null : displayNames.get(handle);
        return name != null ? name : handle;
    }

    /**
     * The saved name, or the handle as an @mention when no name is known.
     */
    public static String formatHandle(String handle) {
        return isSaved(handle) ? displayNames.get(handle) : "@" + handle;
    }
}
