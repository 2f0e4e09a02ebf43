/*
 * Reads the app icon's resource id and pixel size without decoding the full bitmap, and pairs them
 * with a caller-supplied hash in an immutable record.
 */
package app.settings;

import android.content.Context;
import android.graphics.BitmapFactory;

import common.CommonUtils;

/**
 * Holds the application icon resource id and dimensions
 */
public final class IconResourceInfo {

    public final String name;
    public final int resourceId;
    public final int width;
    public final int height;

    public IconResourceInfo(String name, int resourceId, int width, int height) {
        this.name = name;
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
    }

    public static IconResourceInfo loadIconInfo(Context context, String iconHash) {
        IconResourceInfo iconInfo = null;
        try {
            // A null hash skips all work, and the method returns null.
            if (iconHash != null) {
                int iconResId = CommonUtils.getIconResourceId(context);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight
                // and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), iconResId, options);
                iconInfo = new IconResourceInfo(iconHash, iconResId, options.outWidth, options.outHeight);
            }
        } catch (Exception e) {
        }
        // The result is null both for a null hash and after any swallowed exception, so callers
        // cannot tell the two cases apart.
        return iconInfo;
    }
}
