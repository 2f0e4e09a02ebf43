/*
 * Helpers around a user's avatar image. They build its URL from a base taken from a system
 * property, load or fetch it through the Fresco pipeline, evict it from cache and prepare local
 * files for upload. The URL helpers share one template in which the asterisk is replaced by the
 * user id or handle. prepareAvatarFile copies a source into the app cache and then scales it.
 * useRandomCannedAvatar uploads one of the eight bundled drawables by its res URI.
 */
package com.garveno.client.avatar;

import android.content.Context;
import android.net.Uri;

import app.network.ApiClient;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.utils.ImageUtils;
import com.garveno.client.utils.SdkUtils;
import download.ImageFileDownloader;

import java.io.File;

public final class AvatarUtils {
    /**
     * Bundled avatar drawables. CannedAvatarActivity shows them in this order, and
     * useRandomCannedAvatar picks one of them.
     */
    static final int[] avatarResIds = {
            R.drawable.avatar_01, R.drawable.avatar_02, R.drawable.avatar_03, R.drawable.avatar_04,
            R.drawable.avatar_05, R.drawable.avatar_06, R.drawable.avatar_07, R.drawable.avatar_08};

    /**
     * Evict the user's avatar from {@code Fresco} cache.
     *
     * @param userId lookup key at API
     */
    public static void evictAvatarFromCache(final String userId) {
        // The template matches the one in loadAvatar and fetchAvatar, so the evicted URI is the
        // same one they request. For example, id 42 gives the base plus profiles/42/picture.
        final String imageUrl = System.getProperty("garveno.api.url", "http://cdn.example/") + "profiles/*/picture";
        String fetchUrl = imageUrl.replace("*", userId);
        Uri uri = Uri.parse(fetchUrl);
        Fresco.getImagePipeline().evictFromCache(uri);
    }

    /**
     * Load user avatar for ui.
     *
     * @param imageView Ui image view to show the avatar in.
     * @param userHandle userHandle from api
     */
    public static void loadAvatar(final CircularImageView imageView, final String userHandle) {
        // A null or empty handle leaves the view's current image untouched.
        if (userHandle == null || userHandle.isEmpty()) {
            return;
        }
        final String imageUrl = System.getProperty("garveno.api.url", "http://cdn.example/") + "profiles/*/picture";
        String fetchUrl = imageUrl.replace("*", userHandle);
        loadAvatar(imageView, Uri.parse(fetchUrl));
    }

    public static void loadAvatar(final CircularImageView imageView, final Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL);
        ImageRequest request = builder.build();
        // Passing the view's current controller lets Fresco reuse it. With tap-to-retry off, a
        // failed load stays failed until the avatar is loaded again.
        DraweeController controller =
                Fresco.newDraweeControllerBuilder().setImageRequest(request).setTapToRetryEnabled(false)
                        .setOldController(imageView.getController()).build();
        imageView.setController(controller);

    }

    /**
     * Fetch the decoded user avatar, resized to a square of the given width.
     *
     * @param userHandle userHandle from api
     * @param width the target width
     */
    public static void fetchAvatar(final Context context,
                            final String userHandle, final int width, final DataSubscriber dataSubscriber) {
        final String imageUrl = System.getProperty("garveno.api.url", "http://cdn.example/") + "profiles/*/picture";
        // userHandle must not be null, since String.replace throws on a null replacement.
        String fetchUrl = imageUrl.replace("*", userHandle);

        // The resize options ask the decoder to downsample toward a width-by-width box;
        // auto-rotation and progressive rendering are off.
        final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(fetchUrl))
                .setAutoRotateEnabled(false)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL).setProgressiveRenderingEnabled(false)
                .setResizeOptions(new ResizeOptions(width, width));
        ImageRequest request = builder.build();

        // The subscriber is called on the UI thread, at once if the result arrives while already
        // on it.
        Fresco.getImagePipeline().fetchDecodedImage(request, context)
                .subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Get read & write temporary user avatar file.
     *
     * @return read & write temporal user avatar file.
     */
    public static File getTempAvatarFile() {
        // The fixed name means every call returns the same path, and each new write replaces the
        // previous image.
        return new File(GarvenoApplication.getContext().getExternalCacheDir(), "tempMyAvatar.jpg");
    }

    /**
     * Get read & write for cropped user avatar file.
     *
     * @return temp file for cropping.
     */
    public static File getTempCropAvatarFile() {
        // A separate name keeps the crop output from writing over the uncropped temp file.
        return new File(GarvenoApplication.getContext().getExternalCacheDir(), "tempCropAvatar.jpg");
    }


    /**
     * Copy the source image into a cache file, scaled unless it is a bundled resource.
     *
     * @return the prepared avatar file.
     */
    public static File prepareAvatarFile(Uri sourceUri, final String mediaType) {
        final Context context = GarvenoApplication.getContext();
        // The extension is taken from the media type: "image/png" gives "png", a value without a
        // slash stays as it is, and null gives "jpeg".
        String ext = mediaType;
        if (mediaType != null) {
            final String[] split = mediaType.split("/");
            if (split.length > 0) {
                ext = split[split.length - 1];
            }
        } else {
            ext = "jpeg";
        }

        final String fileName = "tempMyAvatar." + ext;
        File cacheFile = new File(context.getCacheDir(), fileName);
        try {
            // An exception here is ignored, and the download below still runs against the same
            // file.
            cacheFile.createNewFile();
        } catch (Exception e) {
        }
        File file = ImageFileDownloader.download(sourceUri, cacheFile);
        if (file != null) {
            // Bundled res URIs are returned as downloaded without scaling; all other sources go
            // through scaleAvatar. A null download result is returned as null.
            if (!sourceUri.getScheme().equals("res")) {
                return AvatarUtils.scaleAvatar(Uri.fromFile(file), ext);
            }
        }
        return file;
    }

    private static File scaleAvatar(final Uri source, final String ext) {
        final Context context = GarvenoApplication.getContext();
        final String fileName = "tempMyAvatarScaled." + ext;
        File cacheFile = new File(context.getCacheDir(), fileName);
        // The output goes to a separate file so the unscaled copy remains. If scaling returns
        // null, the target cache file's path is returned instead.
        String scaledPath = ImageUtils.scaleImageUri(512, source, cacheFile.getAbsolutePath());
        if (scaledPath == null) {
            return cacheFile;
        }
        return new File(scaledPath);
    }

    public static void useRandomCannedAvatar() {
        // Builds a res URI from a random bundled drawable id, the same form the canned picker
        // returns, and uploads it as the profile photo.
        Uri uri = Uri.parse("res:///" + avatarResIds[SdkUtils.randomInt(0, avatarResIds.length - 1)]);
        ApiClient.INSTANCE.uploadProfilePhoto(uri);
    }
}
