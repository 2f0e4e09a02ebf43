package com.garveno.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garveno.client.GarvenoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public final class ImageUtils {

    /**
     * Writes a scaled JPEG copy of a file or content Uri under cache/share_tmp and returns it.
     * Returns null for other schemes or when the directory cannot be made.
     */
    public static File prepareShareFile(Uri uri) {
        Context context = GarvenoApplication.getContext();
        int SHARE_SIZE = 512;

        String fileExtension = null;

        // Get file extension, through file or content scheme
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            // The extension is the text after the last dot. A path with no dot yields the whole
            // path, because lastIndexOf gives -1 and +1 makes 0.
            fileExtension = path.substring(path.lastIndexOf('.') + 1);
        } else if ("content".equals(uri.getScheme())) {
            try {
                ContentResolver cr = context.getContentResolver();
                // If the MIME lookup fails, the extension stays null and the name ends in ".null".
                // The bytes are JPEG whatever the extension says.
                fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
            } catch (Exception e) {
            }
        } else {
            return null;
        }

        // dir to save sharing image
        File shareDir = new File(context.getCacheDir(), "share_tmp");
        if (!shareDir.exists()) {
            if (!shareDir.mkdir()) {
                return null;
            }
        }

        // default return
        // A file of its own for each upload: the request reads it only when sent, and again on a retry.
        File file = new File(shareDir, "publish_image_tmp" + UUID.randomUUID() + "." + fileExtension);
        String filePath = scaleImageUri(SHARE_SIZE, uri, file.getAbsolutePath());

        if (filePath == null) {
            return file;
        }
        return new File(filePath);
    }

    //Save a scaled version of our Image on device
    public static String scaleImageUri(final int size, final Uri uri, final String localPath) {
        Context context = GarvenoApplication.getContext();

        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme())) {
            final String originalPath = uri.getPath();
            return scaleImageFile(size, originalPath, localPath);
        }

        if ("content".equals(uri.getScheme())) {
            try {
                InputStream is = context.getContentResolver().openInputStream(uri);
                // Two streams are opened because the bounds-only decode consumes the first and it
                // cannot be rewound. The second feeds the full decode.
                InputStream originalIs = context.getContentResolver().openInputStream(uri);
                return scaleStreamToFile(size, is, originalIs, localPath);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Reached for any other scheme.
        throw new RuntimeException("Uri scheme not handled");
    }

    /**
     * Scale original Image file to a fixed size (while retaining original scale)
     * and returns path to scaled file
     */
    private static String scaleImageFile(final int size, final String originalPath, final String scaledPathTmp) {
        if (scaledPathTmp == null) {
            return null;
        }

        File o = new File(originalPath);
        try {
            InputStream boundsStream = new FileInputStream(o);
            InputStream is = new FileInputStream(o);
            String scaledPath = scaleStreamToFile(size, boundsStream, is, scaledPathTmp);
            // Any exception from scaling lands in the outer catch, which returns the original
            // path.
            if (scaledPath == null) {
                return originalPath;
            }
            try {
                // Bitmap.compress writes no EXIF, so the orientation tag is copied over. Without
                // it, rotated photos would show sideways.
                ExifInterface oldExif = new ExifInterface(originalPath);
                String orientation =
                        oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (orientation != null) {
                    ExifInterface scaledExifInterface = new ExifInterface(scaledPath);
                    scaledExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                            orientation);
                    scaledExifInterface.saveAttributes();
                }

            } catch (IOException e) {
            }
            return scaledPath;
        } catch (Exception e) {
            return originalPath;
        }
    }

    /**
     * Scale original InputStream Image file to a fixed size (while retaining original scale)
     * and returns path to scaled file
     */
    private static String scaleStreamToFile(final int size, final InputStream is, final InputStream originalIs, final String publishJpgPath) throws IOException {

        int inSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth/outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        // Get height and width of original with no sampling to see what we have
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        System.gc();

        // Sampling is based on width only, rounded up. For example, 2000 px wide with size 512
        // gives ceil(3.91) = 4, about 500 px wide. BitmapFactory rounds a non-power-of-two factor
        // down, so 3 acts as 2.
        int rescale = (int) Math.ceil((float) options.outWidth / (float) size);
        if (rescale > 1) {
            inSampleSize = rescale;
        }

        // Decode the second stream with the computed sample size
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(originalIs, null, options);
        originalIs.close();

        // Write the bitmap as JPEG
        FileOutputStream fileOutStream = new FileOutputStream(new File(publishJpgPath));
        try {
            // Output is always JPEG at quality 80, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutStream);
        } finally {
            fileOutStream.close();
        }

        bitmap.recycle();
        System.gc();
        return publishJpgPath;
    }


    /**
     * Converts a bitmap to a circle bitmap.
     *
     * @param diameter the size of the circle.
     * @param bitmap   the input bitmap.
     */
    public static Bitmap toCircleBitmap(final int diameter, final Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        final Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);
        final RectF rectF = new RectF(rect);

        // Integer division happens before the float conversion, so a diameter of 101 gives 50. A
        // corner radius of half the side makes the rounded rect a circle.
        final float roundPx = diameter / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this mask matters. It must be opaque for SRC_IN to keep the source
        // pixels.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the circle mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination are the same rect, so the top-left diameter×diameter area of the
        // input is copied unscaled.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circleBitmap;
    }
}
