/*
 * Robolectric tests of publishing a photo: the collage button's permission and profile checks, the
 * gallery composer over the device's images, cropping and filtering in PhotoUploadActivity, the
 * upload to the PhotoService store, and the pending-upload banner on MyProfileActivity with its
 * retry. setUp registers the nested Media provider under the MediaStore authority, so each image
 * that putOnDevice inserts through the ContentResolver lands in its static file list, and the
 * app's gallery reads back the same rows. publish types a caption and taps publish while holding
 * PhotoService's class lock, so the pending state can be checked before the upload completes.
 * StartApp.settle after each step waits for background work, and AnalyticsTest counts confirm the
 * events each step logs.
 */
package com.garveno.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.LocationDetails;
import com.garveno.client.signup.SetupActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.PhotoServer;
import server.PhotoService;

/**
 * Issue 8: publishing a photo from the gallery through crop and filter to the server, and the retry banner.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Both storage permissions, in the order the collage button requests them; assertArrayEquals
     * depends on that order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's MediaStore images for the run: rows inserted through the ContentResolver. */
    public static class Media extends ContentProvider {
        /**
         * Shared by the provider instance and the test; the file at index i has row id i + 1, and
         * setUp empties the list.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids follow insertion order: the first insert gets 1 and the third gets 3, which
            // openFile maps back to index 2.
            files.add(new File(values.getAsString(MediaStore.Images.Media.DATA)));
            return ContentUris.withAppendedId(uri, files.size());
        }

        /** The images, newest (last inserted) first. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the _ID column, with ids counted down from the newest, whatever projection,
            // selection or sort order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (int id = files.size(); id > 0; id--) {
                cursor.addRow(new Object[]{(long) id});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same JPEG type.
            return "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only whatever mode is asked; an id outside 1 to the list size
            // fails in List.get.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        StartApp.server();
        PhotoService.reset();
        // Sets the device location that the published photo's latitude is checked against.
        StartApp.locate(51.5, -0.1);
        // The list is static, so images from an earlier test are dropped before the provider is
        // registered.
        Media.files.clear();
        // Registers Media for the MediaStore authority, so EXTERNAL_CONTENT_URI resolves to it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private static void signIn() {
        AppSession.INSTANCE.setAuthToken("bakery");
        AppSession.INSTANCE.setUserId("bakery");
    }

    /** Writes a solid JPEG of the given colour and size into the file. */
    private static File jpeg(int color, int width, int height, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so the colour checks later allow a margin.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Puts a photo on the device through the ContentResolver; returns its MediaStore uri. */
    private static Uri putOnDevice(int color) throws IOException {
        ContentValues values = new ContentValues();
        // Each device photo is a 64 by 48 temporary JPEG whose path goes into the DATA column.
        values.put(MediaStore.Images.Media.DATA, jpeg(color, 64, 48, File.createTempFile("photo", ".jpg")).getPath());
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static int pixel(Uri uri) throws IOException {
        // Samples one pixel of the decoded image, well inside the 48 by 48 crop it is used on.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(uri)).getPixel(10, 10);
    }

    private static PhotoUploadActivity upload(Uri photo) {
        return Robolectric.buildActivity(PhotoUploadActivity.class, uploadIntent(photo)).setup().get();
    }

    private static Intent uploadIntent(Uri photo) {
        // The keys and the "Gallery" source match what the gallery composer sends, as the gallery
        // test asserts.
        return new Intent(RuntimeEnvironment.getApplication(), PhotoUploadActivity.class)
                .putExtra("bundle_photo_id_key", photo).putExtra("bundle_source_key", "Gallery");
    }

    private static Uri preview(Activity activity) {
        SimpleDraweeView view = (SimpleDraweeView) activity.findViewById(R.id.upload_photo_preview);
        // Reads the uri that the preview view's controller asked to load.
        return view.getController().getImageRequest().getSourceUri();
    }

    private static String headline(MyProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.pending_headline)).getText().toString();
    }

    /** The banner's height in dp once its animation has run. */
    private static int bannerDp(MyProfileActivity profile) {
        // Idling 500 ms of main-looper time lets the banner's height animation end; the height in
        // px is divided by the density and rounded, so at a density of 2, 72 px reads as 36.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Math.round(profile.findViewById(R.id.pending_upload_container).getLayoutParams().height
                / profile.getResources().getDisplayMetrics().density);
    }

    /** The caption of the photo at a list position of a photo list. */
    private static String caption(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.photo_list);
        // Scrolling and then idling make the list bind a holder for the position before it is
        // read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.photo_info_description)).getText().toString();
    }

    /** The colour at the middle of a photo the stand-in holds. */
    private static int color(String contentId) {
        byte[] bytes = PhotoService.photo(contentId).bytes;
        // Decodes the stored bytes and samples the pixel at (5, 5).
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(5, 5);
    }

    /**
     * Types the caption, taps the publish item, waits for the screen to close and checks that My profile shows the
     * upload pending: holding the stand-in's store keeps the upload in flight until then.
     */
    private static void publish(PhotoUploadActivity upload, String caption, MyProfileActivity profile)
            throws InterruptedException {
        ((EditText) upload.findViewById(R.id.upload_caption)).setText(caption);
        synchronized (PhotoService.class) {
            shadowOf(upload).clickMenuItem(R.id.publish_item);
            // Polls up to 3000 times at 10 ms, about 30 s in all, for the upload screen to close.
            for (int i = 0; i < 3000 && !upload.isFinishing(); i++) {
                Thread.sleep(10);
            }
            assertTrue(upload.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
            // Running the main looper delivers the pending state to My profile while the upload
            // still waits on the lock.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(profile.getString(R.string.pending_upload), headline(profile));
            assertEquals(36, bannerDp(profile));
        }
        // The upload can reach the store only after the lock is released, and settle then waits
        // for its outcome.
        StartApp.settle();
    }

    @Test
    public void collageButtonAsksForStorageThenForACompleteProfileThenOpensTheGallery() throws Exception {
        signIn();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        StartApp.settle();
        ShadowActivity shadow = shadowOf(profile);
        // Without storage permission, the first tap only requests both permissions, which
        // Robolectric records as a started permission-request intent.
        profile.findViewById(R.id.collage_button).performClick();
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer the request, so the grant and the result are delivered by
        // hand.
        profile.onRequestPermissionsResult(380, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Gives the dialog that follows the grant time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(profile.getString(R.string.business_details_not_filled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With the business profile incomplete, nothing is started.
        assertNull(shadow.getNextStartedActivity());

        LocationDetails business = new LocationDetails();
        business.name = "Corner Bakery";
        business.street = "Bread and cakes";
        business.district = "1 High Street";
        business.latitude = 51.5;
        business.longitude = -0.1;
        // With a business profile cached, the next tap opens the gallery composer for a result,
        // with request code 9.
        AppSession.INSTANCE.cacheBusinessProfile(business);
        profile.findViewById(R.id.collage_button).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryComposerActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(9, gallery.requestCode);
    }

    @Test
    public void galleryListsTheImagesNewestFirstChecksTheChosenOneAndHandsItOn() throws Exception {
        // Inserted as ids 1, 2 and 3; newest first, the list shows blue, green, red, so row 1 is
        // the green photo held in newer.
        Uri older = putOnDevice(Color.RED);
        Uri newer = putOnDevice(Color.GREEN);
        putOnDevice(Color.BLUE);
        int started = AnalyticsTest.count("PhotoGalleryStarted");
        int selected = AnalyticsTest.count("PhotoGallerySelected");
        GalleryComposerActivity composer = Robolectric.buildActivity(GalleryComposerActivity.class).setup().get();
        StartApp.settle();
        assertEquals(started + 1, AnalyticsTest.count("PhotoGalleryStarted"));
        RecyclerView list = (RecyclerView) composer.findViewById(R.id.gallery_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getChildCount());
        // The first row is chosen at the start.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.selector_checkmark).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.selector_checkmark).getVisibility());
        list.getChildAt(1).performClick();
        StartApp.settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.selector_checkmark).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.selector_checkmark).getVisibility());

        // Choosing a row logs nothing; only the next button logs PhotoGallerySelected.
        assertEquals(selected, AnalyticsTest.count("PhotoGallerySelected"));
        composer.findViewById(R.id.gallery_next_button).performClick();
        assertEquals(selected + 1, AnalyticsTest.count("PhotoGallerySelected"));
        Intent next = shadowOf(composer).getNextStartedActivity();
        assertEquals(PhotoUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newer, next.getParcelableExtra("bundle_photo_id_key"));
        assertEquals("Gallery", next.getStringExtra("bundle_source_key"));
        // A RESULT_OK from the upload screen closes the gallery too.
        shadowOf(composer).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue("published: the gallery closes too", composer.isFinishing());

        // This test never signs in, so the upload screen closes and starts SetupActivity.
        PhotoUploadActivity signedOut = upload(older);
        assertTrue(signedOut.isFinishing());
        assertEquals(SetupActivity.class.getName(),
                shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryWithNoImagesShowsTheEmptyState() throws Exception {
        GalleryComposerActivity composer = Robolectric.buildActivity(GalleryComposerActivity.class).setup().get();
        StartApp.settle();
        // setUp emptied the device images, so the empty view replaces the list and the next button
        // is disabled.
        assertEquals(View.VISIBLE, composer.findViewById(R.id.gallery_empty_view).getVisibility());
        assertEquals(View.GONE, composer.findViewById(R.id.gallery_list).getVisibility());
        assertFalse(composer.findViewById(R.id.gallery_next_button).isEnabled());
    }

    @Test
    public void editCropsSquareThenAppliesTheTappedFilterToThePreview() throws Exception {
        signIn();
        Uri photo = putOnDevice(Color.rgb(100, 100, 100));
        // The screen is first built for a red photo, which the later preview check must not show.
        ActivityController<PhotoUploadActivity> screen =
                Robolectric.buildActivity(PhotoUploadActivity.class, uploadIntent(putOnDevice(Color.RED))).setup();
        // The open screen is handed another photo, then the system recreates it (a rotation): it shows that one.
        screen.newIntent(uploadIntent(photo));
        PhotoUploadActivity activity = screen.recreate().get();
        StartApp.settle();
        assertEquals(photo, preview(activity));
        // One child in the container: recreation did not add the fragment twice.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());

        // Edit opens the crop screen on the shown photo, with a 1:1 aspect ratio.
        activity.findViewById(R.id.edit_button).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The crop screen answers with a square file.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes a 48 by 48 grey image at the crop's output path, as the crop screen would, and
        // returns it with RESULT_OK.
        jpeg(Color.rgb(100, 100, 100), 48, 48, new File(cropped.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // A finished crop starts the filter selector on the cropped file.
        Intent filters = shadowOf(activity).getNextStartedActivity();
        assertEquals(cropped, filters.getData());
        FilterSelectorActivity selector =
                Robolectric.buildActivity(FilterSelectorActivity.class, filters).setup().get();
        RecyclerView list = (RecyclerView) selector.findViewById(R.id.filter_list);
        // Eighteen filters are offered.
        assertEquals(18, list.getAdapter().getItemCount());
        // Tapping child 1, the second filter, finishes the selector with the filtered image's uri
        // in response_uri.
        list.getChildAt(1).performClick();
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        Uri filtered = result.getParcelableExtra("response_uri");
        // The source channels are 100, so a red channel above 120 shows that the filter brightened
        // the image.
        assertTrue("brightened", Color.red(pixel(filtered)) > 120);
        assertEquals(1, AnalyticsTest.last("PhotoFiltered").getInt("Filter"));

        // Forwarding the selector's result makes the preview show the filtered image.
        shadowOf(activity).receiveResult(filters, shadowOf(selector).getResultCode(), result);
        assertEquals(filtered, preview(activity));
    }

    @Test
    public void publishHighlightsTagsUploadsShowsThePendingBannerThenThePhotoWhichTheServerServes() throws Exception {
        signIn();
        // The store knows this user, so the upload is accepted.
        PhotoService.addUser("bakery", "Corner Bakery");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        PhotoUploadActivity upload = upload(putOnDevice(Color.RED));
        StartApp.settle();
        publish(upload, "Fresh bread #bakery", profile);
        Editable text = ((EditText) upload.findViewById(R.id.upload_caption)).getText();
        // After publishing, the caption holds exactly one colour span, over the hashtag.
        ForegroundColorSpan[] tags = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, tags.length);
        assertEquals("#bakery", text.subSequence(text.getSpanStart(tags[0]), text.getSpanEnd(tags[0])).toString());

        // A completed upload collapses the banner to 0 dp.
        assertEquals(0, bannerDp(profile));
        // Position 0 is the profile's header, so the new photo is at 1.
        assertEquals("Fresh bread #bakery", caption(profile, 1));
        // The upload is read back from the store under the id p1, with its author and the device's
        // latitude.
        PhotoService.Photo sent = PhotoService.photo("p1");
        assertEquals("bakery", sent.author);
        assertEquals(51.5, sent.latitude, 1e-9);
        // Red stays above 240 after the JPEG round trip.
        assertTrue(Color.red(color("p1")) > 240);

        GarvenoMainActivity feed = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        StartApp.settle();
        // The new photo tops the home feed and is found by a search for its hashtag.
        assertEquals("Fresh bread #bakery", caption(feed, 0));
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra("query", "#bakery");
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        StartApp.settle();
        assertEquals("Fresh bread #bakery", caption(results, 0));
    }

    @Test
    public void refusedUploadsShowUploadFailedAndATapOnTheBannerPublishesThemAgain() throws Exception {
        signIn(); // but the stand-in does not know the user yet, so it refuses the uploads
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        String[] captions = {"Cakes", "Buns"};
        int[] colors = {Color.BLUE, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            PhotoUploadActivity upload = upload(putOnDevice(colors[i]));
            StartApp.settle();
            publish(upload, captions[i], profile);
            // For each of the two uploads, a refusal leaves the banner open, now with the failure
            // headline.
            assertEquals(profile.getString(R.string.upload_failure), headline(profile));
            assertEquals(36, bannerDp(profile));
        }
        // Nothing was stored.
        assertNull(PhotoService.photo("p1"));

        // Now the store accepts the user, so retries can succeed.
        PhotoService.addUser("bakery", "Corner Bakery");
        // Each upload's first attempt is refused again; its own retry then sends its own photo.
        Set<String> refused = ConcurrentHashMap.newKeySet();
        // The one-element array lets the lambda read, when it is called, the endpoint that route
        // returned here; the lambda delegates to that endpoint, and it is put back afterwards.
        PhotoServer.Endpoint[] upload = new PhotoServer.Endpoint[1];
        upload[0] = StartApp.server().route("uploadpic", call -> {
            // Set.add is true only for the first request with a given caption, so each upload is
            // refused once with a 503 and passed on after that.
            if (refused.add(call.part("description"))) {
                throw new PhotoServer.Refused(503);
            }
            return upload[0].handle(call);
        });
        // A tap on the banner retries the failed uploads and shows the pending headline at once.
        profile.findViewById(R.id.pending_upload_container).performClick();
        assertEquals(profile.getString(R.string.pending_upload), headline(profile));
        StartApp.settle();
        // Two refusals, one per caption, so both uploads were retried past their first failure.
        assertEquals(2, refused.size());
        StartApp.server().route("uploadpic", upload[0]);
        // Both retries succeeded, so the banner is closed.
        assertEquals(0, bannerDp(profile));
        for (String id : new String[]{"p1", "p2"}) {
            // Each stored photo's caption selects the colour sent with it, and its blue and green
            // channels are compared within 16 for JPEG loss, so Cakes must come back blue and Buns
            // green.
            int sent = colors[Arrays.asList(captions).indexOf(PhotoService.photo(id).description)];
            assertEquals(Color.blue(sent), Color.blue(color(id)), 16);
            assertEquals(Color.green(sent), Color.green(color(id)), 16);
        }
        // Both captions sit in rows 1 and 2, in either order.
        assertEquals(new HashSet<>(Arrays.asList(captions)),
                new HashSet<>(Arrays.asList(caption(profile, 1), caption(profile, 2))));
    }
}
