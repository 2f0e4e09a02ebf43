package app.settings;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * Keeps the last fetched settings JSON in a file of the kit's files dir, with its expiry under
 * "expiresAt".
 */
final class CacheController implements SettingsCache {
    private final File file;

    CacheController(io.fabric.sdk.android.Kit kit) {
        this.file = new File(kit.getContext().getFilesDir(), "settings.json");
    }

    /**
     * Returns null when nothing was written yet or the file cannot be read.
     */
    @Override
    public JSONObject readCache() {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeCache(long expiresAt, JSONObject settings) {
        try (OutputStream out = new FileOutputStream(file)) {
            settings.put("expiresAt", expiresAt);
            out.write(settings.toString().getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }
}
