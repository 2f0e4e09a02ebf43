/*
 * Checks ResourceFontLoader's helpers against the app's cache dir: making temp files, copying a
 * stream into a file, mapping a file Uri and a content Uri into a ByteBuffer, and loading a raw
 * resource. A nested provider registered under the authority fonts.test serves cache files
 * read-only by name, so a content Uri can reach a file copied earlier. The test copies a 3000-byte
 * pattern, maps it back through both Uri kinds and compares the bytes. It also checks the
 * failures: a missing content file maps to null, and copying onto a directory returns false. Last,
 * a resource's buffer must equal its raw bytes, with no temp file left in the cache.
 */
package font.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.garveno.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Issue 11, job 4: ResourceFontLoader copies and maps a file, a content Uri and a resource.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceFontLoaderTest {

    /** Another app's provider (the host's part): serves the files of the cache dir by name. */
    public static class CacheFileProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file named by the Uri's last segment; a missing file makes open
            // throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only openFile is reached in this test; the remaining overrides just complete the
         * abstract provider with empty answers.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Copies the bytes from the buffer's position to its limit, which moves the position to
        // the limit.
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    public void copiesAndMapsAFileAContentUriAndAResource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] font = new byte[3000];
        for (int i = 0; i < font.length; i++) {
            // The cast wraps every 256, so the pattern repeats; for example, font[300] is (byte)
            // 300, which is 44.
            font[i] = (byte) i;
        }
        File file = ResourceFontLoader.createTempFile(context);
        assertEquals(context.getCacheDir(), file.getParentFile());
        // Two calls must give two different files.
        assertNotEquals(file, ResourceFontLoader.createTempFile(context));
        assertTrue(ResourceFontLoader.copyStreamToFile(file, new ByteArrayInputStream(font)));
        // Mapping the file Uri with a null cancellation signal must give back exactly the copied
        // bytes.
        assertArrayEquals(font, bytes(ResourceFontLoader.mapUri(context, null, Uri.fromFile(file))));

        // Registers the provider under the authority fonts.test, so content Uris with that
        // authority resolve to it.
        Robolectric.setupContentProvider(CacheFileProvider.class, "fonts.test");
        Uri content = Uri.parse("content://fonts.test/" + file.getName());
        assertArrayEquals(font, bytes(ResourceFontLoader.mapUri(context, new CancellationSignal(), content)));
        // The provider's FileNotFoundException for an unknown name shows up here as null.
        assertNull("no such file", ResourceFontLoader.mapUri(context, null, Uri.parse("content://fonts.test/none")));
        assertFalse("a directory", ResourceFontLoader.copyStreamToFile(context.getCacheDir(), new ByteArrayInputStream(font)));

        // Counting the cache files first lets the last assertion prove that the temp file
        // loadResourceBuffer uses is deleted.
        int files = context.getCacheDir().list().length;
        InputStream raw = context.getResources().openRawResource(R.drawable.ic_call);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Reads the resource byte by byte until -1, so expected holds its raw bytes.
        for (int b; (b = raw.read()) != -1; ) {
            expected.write(b);
        }
        assertArrayEquals(expected.toByteArray(), bytes(ResourceFontLoader.loadResourceBuffer(context, context.getResources(), R.drawable.ic_call)));
        assertEquals("temp file deleted", files, context.getCacheDir().list().length);
    }
}
