/*
 * Supplies the directory where files are stored, as a java.io.File.
 */
package app.prefs;

import java.io.File;

public interface FilesDirProvider {
    File getFilesDir();
}
