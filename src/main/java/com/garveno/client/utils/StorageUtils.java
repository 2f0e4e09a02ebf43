package com.garveno.client.utils;

import android.os.Environment;

import java.io.File;

public final class StorageUtils
{
    /**
     * Check to see if the external storage location, i.e the SD card, is not empty.
     *
     * @return True if the external storage is not empty, false otherwise
     */
    public static boolean isExternalStorageNonEmpty()
    {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            // listFiles returns null when the directory is missing or unreadable. The resulting
            // exception is caught, so that case reports false, the same as empty.
            return file.listFiles().length != 0;
        }
        catch (Exception e) {
            return false;
        }
    }
}
