/*
 * Drives the profile editor under Robolectric against the in-process photo service. The first test
 * changes the business fields: a one-letter name brings up the required-fields dialog and leaves
 * the stored name alone, then an address comes from a simulated place-picker result and is saved.
 * It then checks the stored user, the toast and both screens after they reload. The second test
 * changes the avatar from the gallery, the camera and the bundled set, using crop to play the crop
 * step and assertAvatar to check the stored bytes and the profile header. MediaScanner is
 * registered for the media store's authority only before the camera step.
 */
package com.garveno.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveno.client.avatar.CannedAvatarActivity;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.PhotoService;

/**
 * Editing my business profile (its fields, the address from the place picker) and changing my avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** Plays the host's media store for the camera intent: a scanned file keeps its own file uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name and extras are ignored, so every call gets the same answer: a bundle
            // with a file uri for the given path under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        // Nothing else is asked of it.
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining operations return null or zero, so a query or write against this authority
         * finds or changes nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the current text of the view with that id; a missing view, or a view that is not a
     * TextView, throws and fails the test.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void businessProfileIsEditedWithAPickedPlaceAndSaved() throws Exception {
        // The returned user is read again after each save, so the assertions below rely on it
        // reflecting what the service stored.
        PhotoService.User me = MyProfileTest.signedInBusiness();
        ActivityController<MyProfileActivity> controller = MyProfileTest.openMyProfile();
        MyProfileActivity profile = controller.get();
        // performIdentifierAction returns true only if a menu item with that id exists and was
        // handled; the editor is then built from the very intent the profile started, so it
        // receives whatever extras the profile passed.
        assertTrue(((Toolbar) profile.findViewById(R.id.profile_toolbar)).getMenu()
                .performIdentifierAction(R.id.edit_profile, 0));
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The editor opens prefilled with the business's stored name and address.
        assertEquals("Bizzy Bakes", text(editor, R.id.business_name));
        assertEquals("1 Main St, Springfield", text(editor, R.id.business_address));

        ((TextView) editor.findViewById(R.id.business_name)).setText("B");
        // A one-character name must fail the form's check: the dialog shows required_fields, and
        // after it is dismissed and pending work settles the stored name is still the old one, so
        // nothing was saved.
        editor.findViewById(R.id.save_business_button).performClick();
        AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.required_fields),
                ((TextView) required.findViewById(android.R.id.message)).getText().toString());
        required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle is called before each check that depends on queued main-thread or network work.
        StartApp.settle();
        assertEquals("Bizzy Bakes", me.info.name);

        // The place picker answers with the place the user chose.
        editor.findViewById(R.id.choose_loc_button).performClick();
        // receiveResult matches this intent to the request code it was started with, so the
        // editor's result handler sees its own request.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // The result carries plain extras for name, address, latitude and longitude; only the
        // address is shown at once, and the coordinates are checked after the next save.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", "Oak Market")
                .putExtra("address", "22 Oak Ave, Springfield").putExtra("latitude", 40.73).putExtra("longitude", -73.99));
        assertEquals("22 Oak Ave, Springfield", text(editor, R.id.business_address));

        ((TextView) editor.findViewById(R.id.business_name)).setText("Bizzy Breads");
        editor.findViewById(R.id.save_business_button).performClick();
        StartApp.settle();
        // Latitude travels as a double and is compared within 1e-9; longitude is sent but not
        // checked.
        assertEquals("Bizzy Breads", me.info.name);
        assertEquals("22 Oak Ave, Springfield", me.info.address);
        assertEquals(40.73, me.info.latitude, 1e-9);
        assertEquals(editor.getString(R.string.update_entity_saved), ShadowToast.getTextOfLatestToast());
        // A successful save shows the update_entity_saved toast and finishes the editor.
        assertTrue(editor.isFinishing());

        // Back on my profile and in the editor opened again, the new data shows.
        controller.pause().resume();
        // Pausing and resuming the profile makes it load again before its first row is read.
        StartApp.settle();
        assertEquals("Bizzy Breads", ((TextView) MyProfileTest.row(profile, 0).findViewById(R.id.busname_label))
                .getText().toString());
        // This editor is built with no intent, so the values it shows do not come from intent
        // extras.
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Bizzy Breads", text(again, R.id.business_name));
        assertEquals("22 Oak Ave, Springfield", text(again, R.id.business_address));
    }

    /** Plays uCrop: checks it was asked for a square crop of the source and answers with the cropped picture. */
    static void crop(Activity editor, Uri source, int color) throws Exception {
        // The crop request must be the next activity started for a result, so this is called right
        // after the source result has been delivered.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(source, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // X must equal Y with zero tolerance, which means a square crop; the defaults 0 and 1
        // differ, so a request missing both extras fails.
        assertEquals(crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0);
        // The crop must cap the width at 256 pixels.
        assertEquals(256, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop is faked by writing a PNG in the colour to the output path the editor chose,
        // then answering RESULT_OK with that uri.
        Files.write(Paths.get(output.getPath()), MyProfileTest.png(color));
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Settling lets the upload and the profile's reload finish before assertAvatar reads them.
        StartApp.settle();
    }

    /** The stand-in holds my avatar in this colour, and my profile's header shows it. */
    static void assertAvatar(MyProfileActivity profile, PhotoService.User me, int color) throws Exception {
        // The stored bytes are decoded, so they must be in a format BitmapFactory can read.
        Bitmap held = BitmapFactory.decodeByteArray(me.avatar, 0, me.avatar.length);
        ImageView header = (ImageView) MyProfileTest.row(profile, 0).findViewById(R.id.author_avatar);
        // The header's drawable must be a BitmapDrawable; any other drawable throws, and a missing
        // one fails too.
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // Only the centre pixel is compared, after a mask that keeps the top three bits of each
        // colour channel and drops alpha. For example, green 0xFF00FF00 and a decoded 0xFF02FC03
        // both mask to 0x00E000, while a channel crossing a 32-step boundary, such as 0xE0 to
        // 0xDF, would still fail.
        for (Bitmap bitmap : new Bitmap[] {held, shown}) {
            // JPEG may shift a channel by a step or two.
            assertEquals(color & 0xE0E0E0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xE0E0E0);
        }
    }

    @Test
    public void avatarFromGalleryCameraAndBundledIsUploadedAndTheHeaderReloadsIt() throws Exception {
        PhotoService.User me = MyProfileTest.signedInBusiness();
        MyProfileActivity profile = MyProfileTest.openMyProfile().get();
        // Before any upload, the header shows no avatar drawable.
        assertNull(((ImageView) MyProfileTest.row(profile, 0).findViewById(R.id.author_avatar)).getDrawable());
        // The editor is built on its own with no intent, while the profile activity stays open so
        // assertAvatar can read its header after each change.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();

        // Without storage access the app asks for it; once granted, the sources dialog opens.
        editor.findViewById(R.id.author_avatar).performClick();
        // Lacking storage access, the first tap shows the no_gallery_permission toast and requests
        // permissions instead of opening the sources dialog.
        assertEquals(editor.getString(R.string.no_gallery_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // Permissions are granted in the shadow application before the callback so later checks
        // pass; the results array holds two grants, so it assumes the request lists two
        // permissions.
        shadowOf(editor.getApplication()).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling the main looper for 300 ms lets delayed main-thread work, such as the sources
        // dialog opening, run before an item is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Gallery: the system gallery answers with the picked picture.
        MyProfileTest.pickDialogItem(0);
        // Item 0 of the sources dialog is the gallery, which starts an ACTION_PICK for a result.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked file sits in the editor's cache directory, so the returned file uri points at
        // real PNG bytes, and the crop step is checked against that same uri as its source.
        File picked = new File(editor.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), MyProfileTest.png(Color.GREEN));
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(editor, Uri.fromFile(picked), Color.GREEN);
        assertAvatar(profile, me, Color.GREEN);

        // Camera: it writes the shot where the app asked.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // With MediaScanner now answering for the media store's authority, item 1 of the sources
        // dialog starts the camera capture.
        editor.findViewById(R.id.author_avatar).performClick();
        MyProfileTest.pickDialogItem(1);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is played by writing the PNG to the EXTRA_OUTPUT uri the app chose and
        // answering RESULT_OK with no data intent, so the app can only find the shot through that
        // uri, which the crop request must then use as its source.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(shot.getPath()), MyProfileTest.png(Color.MAGENTA));
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        crop(editor, shot, Color.MAGENTA);
        assertAvatar(profile, me, Color.MAGENTA);

        // A bundled avatar is uploaded as it is, without a crop.
        editor.findViewById(R.id.author_avatar).performClick();
        // Item 2 opens the bundled-avatar picker, which is built from the very intent the editor
        // started.
        MyProfileTest.pickDialogItem(2);
        Intent bundled = shadowOf(editor).getNextStartedActivityForResult().intent;
        CannedAvatarActivity avatars = Robolectric.buildActivity(CannedAvatarActivity.class, bundled).setup().get();
        StartApp.settle();
        RecyclerView grid = (RecyclerView) avatars.findViewById(R.id.avatar_recycler_view);
        // Tapping adapter position 2, the third cell, picks an avatar and finishes the picker; its
        // result code and intent are then handed back to the editor by hand.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.avatar_view).performClick();
        assertTrue(avatars.isFinishing());
        shadowOf(editor).receiveResult(bundled, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());
        StartApp.settle();
        // No crop is requested here: the uploaded bytes must equal the raw avatar_03 resource byte
        // for byte, and that resource is the one expected for the third cell.
        try (InputStream in = editor.getResources().openRawResource(R.drawable.avatar_03)) {
            assertArrayEquals(in.readAllBytes(), me.avatar);
        }
    }
}
