package download;

import android.content.Context;
import android.net.Uri;

import com.garveno.client.GarvenoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies images into local files.
 */
public final class ImageFileDownloader {

    /**
     * Copies the image at an http(s), content, file or "res:///resId" uri into dest.
     *
     * @return dest, or null on failure
     */
    public static File download(Uri src, File dest) {
        try {
            InputStream in = open(src);
            try {
                copy(in, dest);
            } finally {
                in.close();
            }
            return dest;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the stream to a new file in the external cache, where other apps can read it.
     *
     * @return the file's uri
     */
    public static Uri fromStream(InputStream in) throws IOException {
        File file = File.createTempFile("shared", ".jpg",
                GarvenoApplication.getContext().getExternalCacheDir());
        copy(in, file);
        return Uri.fromFile(file);
    }

    private static InputStream open(Uri src) throws IOException {
        Context context = GarvenoApplication.getContext();
        String scheme = src.getScheme();
        if ("res".equals(scheme)) {
            return context.getResources().openRawResource(Integer.parseInt(src.getLastPathSegment()));
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(src.toString()).openStream();
        }
        return context.getContentResolver().openInputStream(src);
    }

    private static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
