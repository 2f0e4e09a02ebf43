package font.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;


/**
 * Helper class for loading font data into ByteBuffers from various sources.
 */
public final class ResourceFontLoader {

    /**
     * Creates a new empty file in the cache directory whose name is unique to
     * this process and thread. Returns null if no such file could be created.
     */
    public static File createTempFile(Context context) {
        // Pid and tid keep concurrent processes and threads off each other's names, e.g. pid 1234,
        // tid 5678 gives ".font1234-5678-0", then "-1" and so on.
        String template = ".font" + Process.myPid() +
                '-' + Process.myTid() + '-';
        // Tries at most 100 names, suffixes 0 to 99. createNewFile returns false when the name
        // already exists, and an IOException also moves on to the next suffix.
        for (int i = 0; i < 100; i++) {
            File candidate = new File(context.getCacheDir(), template + i);
            try {
                if (candidate.createNewFile()) {
                    return candidate;
                }
            } catch (IOException t) {
                /* Try the next name. */
            }
        }
        // Reached only when all 100 names were taken or failed.
        return null;
    }

    /**
     * Maps a file into memory and returns a ByteBuffer representing its
     * contents.
     */
    private static ByteBuffer mapFile(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // Acts like try-with-resources. If the body fails, a close failure is attached to that
            // error as suppressed so the first error is the one thrown.
            Throwable primaryError = null;
            try {
                FileChannel fc = inputStream.getChannel();
                long size = fc.size();
                // Maps the whole file from offset 0. The buffer is returned before the stream is
                // closed in the finally block.
                return fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (primaryError != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    // With no earlier error, a close IOException propagates and the method returns
                    // null even though the mapping succeeded.
                    inputStream.close();
                }
            }
        } catch (IOException t) {
            /* If we have IO problems mapping the temp file, we cannot proceed
             * with font loading. Return null on IOException. */
            return null;
        }
    }

    /**
     * Maps the content behind a URI into memory. Returns null on IOException.
     */
    public static ByteBuffer mapUri(Context context, CancellationSignal cancellationSignal, Uri uri) {
        // Only IOException is turned into null. Runtime exceptions from the resolver or the
        // mapping propagate to the caller.
        try {
            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal);
            // Two nested resources: the stream is closed first, then the descriptor. Each keeps
            // its own error so close failures are added as suppressed to the error that is thrown.
            Throwable descriptorError = null;
            try {
                FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
                Throwable streamError = null;
                try {
                    FileChannel fc = inputStream.getChannel();
                    long size = fc.size();
                    return fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
                } catch (Throwable t) {
                    streamError = t;
                    throw t;
                } finally {
                    if (streamError != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable closeError) {
                            streamError.addSuppressed(closeError);
                        }
                    } else {
                        inputStream.close();
                    }
                }
            } catch (Throwable t) {
                descriptorError = t;
                throw t;
            } finally {
                // The close is skipped when the resolver returned a null descriptor.
                if (pfd != null) {
                    if (descriptorError != null) {
                        try {
                            pfd.close();
                        } catch (Throwable closeError) {
                            descriptorError.addSuppressed(closeError);
                        }
                    } else {
                        pfd.close();
                    }
                }
            }
        } catch (IOException t) {
            return null;
        }
    }

    /**
     * Copies a raw resource into a temporary file in the cache directory and
     * maps that file into a ByteBuffer.
     */
    public static ByteBuffer loadResourceBuffer(Context context, Resources res, int id) {
        // The raw resource is only available as a stream, so it is copied into a file that can
        // then be mapped.
        File tempFile = ResourceFontLoader.createTempFile(context);
        if (tempFile == null) {
            /* We cannot continue if we failed to create a temp file. */
            return null;
        }
        // The finally below deletes the temp file on every path, including a failed copy or map.
        try {
            boolean copied = ResourceFontLoader.copyResourceToFile(tempFile, res, id);
            if (!copied) {
                /* If we failed to copy the resource into the temp file, we
                 * cannot continue. */
                return null;
            }
            /* Otherwise, try to map the temp file into memory. */
            return ResourceFontLoader.mapFile(tempFile);
        } finally {
            /* We can safely delete the temp file because copy/mapping are both
             * equivalent to an open() call on UNIX-like file systems. */
            tempFile.delete();
        }
    }

    /**
     * Overwrites the file rather than appending and copies in 1024-byte chunks. Returns true only
     * on end of stream (-1). The caller owns and closes the input stream; only the output stream
     * is closed here.
     */
    public static boolean copyStreamToFile(File file, InputStream is) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = is.read(buffer);
                if (len != -1) {
                    os.write(buffer, 0, len);
                } else {
                    return true;
                }
            }
        } catch (IOException t) {
            return false;
        } finally {
            // Also runs when the FileOutputStream constructor threw, in which case os is null.
            ResourceFontLoader.closeQuietly(os);
        }
    }

    /**
     * Copies a raw resource into the given file.
     */
    public static boolean copyResourceToFile(File file, Resources res, int id) {
        // Starts as null so the finally block can run if openRawResource throws before assignment.
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            return ResourceFontLoader.copyStreamToFile(file, is);
        } finally {
            /* Make sure we don't leak an open InputStream. */
            ResourceFontLoader.closeQuietly(is);
        }
    }

    /**
     * Accepts null. Only IOException from close is ignored; runtime exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
