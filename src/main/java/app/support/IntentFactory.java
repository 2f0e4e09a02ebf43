/*
 * Static builders for the intents that start the app's screens. Most target an explicit activity
 * class and attach an extra under the key that activity reads. Two use implicit actions instead,
 * one to view a web page and one to pick from the gallery.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garveno.client.FilterSelectorActivity;
import com.garveno.client.GarvenoMainActivity;
import com.garveno.client.PhotoCommentsActivity;
import com.garveno.client.PhotoEditActivity;
import com.garveno.client.R;
import com.garveno.client.SinglePhotoActivity;
import com.garveno.client.UserProfileActivity;
import com.garveno.client.global.Photo;
import com.garveno.client.signup.SetupActivity;

/**
 * Builds the intents that open the app's screens, each with the extras its target reads.
 */
public final class IntentFactory {

    /**
     * The class holds only static methods, so no instances are created.
     */
    private IntentFactory() {
    }

    public static Intent mainActivityIntent(Context context) {
        return new Intent(context, GarvenoMainActivity.class);
    }

    public static Intent setupIntent(Context context) {
        return new Intent(context, SetupActivity.class);
    }

    public static Intent termsOfServiceIntent(Context context) {
        // ACTION_VIEW on the URL from the string resource lets the system choose an app to show
        // the terms page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.terms_of_service_url)));
    }

    public static Intent userProfileIntent(Context context, String userId) {
        // The key is a plain literal that must match the one UserProfileActivity reads. The
        // comments screen instead shares a constant declared on its activity.
        return new Intent(context, UserProfileActivity.class).putExtra("bundle_author_id_key", userId);
    }

    public static Intent photoCommentsIntent(Context context, String contentId) {
        return new Intent(context, PhotoCommentsActivity.class)
                .putExtra(PhotoCommentsActivity.COMMENTS_CONTENT_ID_BUNDLE_KEY, contentId);
    }

    public static Intent photoEditIntent(Context context, Photo photo) {
        // putExtra accepts the Photo only as a Parcelable or Serializable value.
        return new Intent(context, PhotoEditActivity.class).putExtra("bundle_edit_photo_key", photo);
    }

    public static Intent singlePhotoIntent(Context context, String contentId) {
        return new Intent(context, SinglePhotoActivity.class).putExtra("bundle_single_photo_key", contentId);
    }

    /**
     * The filter screen reads the image from the intent's data and answers with "response_uri".
     */
    public static Intent filterSelectorIntent(Context context, Uri imageUri) {
        return new Intent(context, FilterSelectorActivity.class).setData(imageUri);
    }

    /**
     * A gallery pick; the chosen image comes back as the result's data Uri.
     */
    public static Intent pickImageIntent() {
        // EXTERNAL_CONTENT_URI limits the pick to images in shared external storage.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
