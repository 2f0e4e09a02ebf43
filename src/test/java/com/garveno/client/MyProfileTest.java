/*
 * Robolectric tests of the signed-in business's own profile screen. signedInBusiness resets the
 * PhotoService store and seeds a business user with two photos, two followers and one followee,
 * plus a photo by another user, then signs the business in through AppSession. It must run before
 * openMyProfile, which reaches MyProfileActivity through the launcher's menu. The profile's
 * RecyclerView puts a header at position 0 and the user's photos after it, newest first, and the
 * row helper and the assertions rely on that layout. The tests follow the header's links and back
 * navigation, edit a caption through PhotoEditActivity and unpublish a photo, checking both the
 * screen and the store.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garveno.client.global.AppSession;
import com.garveno.client.global.LocationDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import server.PhotoService;

/**
 * My business profile: reached from the launcher's menu, its header and photos, and the options on my own photos.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /** The content id of my newest photo. */
    static String rolls;

    /** The stand-in holds me (a business with two photos, two followers and one followee); I am signed in. */
    static PhotoService.User signedInBusiness() throws Exception {
        StartApp.server();
        // Clears users and photos left by an earlier test, so the counts below start from zero.
        PhotoService.reset();
        PhotoService.User me = PhotoService.addUser("bizzy", "Bizzy");
        me.info.name = "Bizzy Bakes";
        me.info.description = "Fresh bread daily";
        me.info.address = "1 Main St, Springfield";
        me.info.latitude = 40.71;
        me.info.longitude = -74.01;
        // The one followee; the followers are the two users added next, each with this business
        // among its followees.
        me.followees.add(PhotoService.addUser("miller", "Mill Co").handle);
        PhotoService.addUser("fan1", "Fan One").followees.add("bizzy");
        PhotoService.addUser("fan2", "Fan Two").followees.add("bizzy");
        // The timestamps set the order: rolls at 2000 is newer than the loaf at 1000, so rolls
        // sits at list position 1 and the loaf at position 2.
        PhotoService.addPhoto("bizzy", "Rye loaf #bakery", 40.71, -74.01, png(Color.YELLOW), 1000);
        rolls = PhotoService.addPhoto("bizzy", "Cinnamon rolls", 40.71, -74.01, png(Color.RED), 2000);
        // A photo by another user, which must not appear in the profile list.
        PhotoService.addPhoto("fan1", "Not mine", 40.71, -74.01, png(Color.BLUE), 3000);
        AppSession.INSTANCE.setAuthToken("bizzy");
        AppSession.INSTANCE.setUserId("bizzy");
        // Caches an empty LocationDetails as the business profile.
        AppSession.INSTANCE.cacheBusinessProfile(new LocationDetails());
        // Empties the follow handles held by the shared session singleton, so none of them add to
        // the seeded ones.
        AppSession.INSTANCE.followeeHandles.clear();
        AppSession.INSTANCE.followerHandles.clear();
        return me;
    }

    static byte[] png(int color) {
        // A 16 by 16 bitmap of one colour, compressed losslessly; PNG ignores the quality
        // argument.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void assertShows(Activity activity, String... lines) {
        String screen = StartApp.screen(activity);
        for (String line : lines) {
            // The failure message carries the whole rendered screen, so it shows what was there
            // instead.
            assertTrue(line + " not in:\n" + screen, screen.contains(line));
        }
    }

    /** Taps the toolbar's back arrow (or close icon). */
    static void tapNavigation(Activity activity, int toolbarId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        // Clicks each direct ImageButton child, which is how Toolbar holds its navigation button;
        // a toolbar without one is left as it is.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static ActivityController<MyProfileActivity> openMyProfile() throws Exception {
        GarvenoMainActivity launcher = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        // pickMenuItem returns the intent that the launcher's menu item starts, so the profile
        // opens the way a user reaches it.
        Intent intent = SettingsIntroTest.pickMenuItem(launcher, R.id.my_profile);
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class, intent).setup();
        // Waits for the profile's loading, so its header and rows are filled.
        StartApp.settle();
        return controller;
    }

    /** Picks an item of the dialog list on top. */
    static void pickDialogItem(int position) throws Exception {
        // Lets the dialog that a click opened come up before its list is read.
        StartApp.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The view for the position is built from the adapter, so performItemClick gets a real
        // view; the position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        StartApp.settle();
    }

    /** The row of my photo at a list position (the header is position 0). */
    static View row(MyProfileActivity profile, int position) throws Exception {
        return StartApp.row((RecyclerView) profile.findViewById(R.id.photo_list), position);
    }

    @Test
    public void myProfileShowsHeaderAndMyPhotosOpensTheListsAndGoesBack() throws Exception {
        signedInBusiness();
        MyProfileActivity profile = openMyProfile().get();

        // Two followers, one followee and two photos, since the other user's photo is not counted;
        // the newest caption is on screen.
        assertShows(profile, "#busname_label \"Bizzy Bakes\"", "#num_followers \"2\"", "#num_followees \"1\"",
                "#num_photos \"2 photos\"", "#photo_info_description \"Cinnamon rolls\"");
        assertEquals("Rye loaf #bakery", ((TextView) row(profile, 2).findViewById(R.id.photo_info_description))
                .getText().toString());
        // One header plus two photos.
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.photo_list)).getAdapter().getItemCount());

        row(profile, 0).findViewById(R.id.followers_container).performClick();
        Intent followers = shadowOf(profile).getNextStartedActivity();
        // The followers are compared as a set, since only membership is asserted; the following
        // list holds the single followee.
        assertEquals(UserListActivity.UserListMode.FOLLOWERS, followers.getSerializableExtra("user_list_mode_extra"));
        assertEquals(new HashSet<>(Arrays.asList("fan1", "fan2")),
                new HashSet<>(followers.getStringArrayListExtra("author_list_extra")));
        row(profile, 0).findViewById(R.id.followees_container).performClick();
        Intent following = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserListActivity.UserListMode.FOLLOWING, following.getSerializableExtra("user_list_mode_extra"));
        assertEquals(Arrays.asList("miller"), following.getStringArrayListExtra("author_list_extra"));

        // The navigation button finishes the screen.
        tapNavigation(profile, R.id.profile_toolbar);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void ownPhotoCaptionIsEditedAndAPhotoUnpublished() throws Exception {
        signedInBusiness();
        MyProfileActivity profile = openMyProfile().get();

        // Row 2 is the older loaf; item 0 of its action dialog opens the editor.
        row(profile, 2).findViewById(R.id.photo_action_button).performClick();
        pickDialogItem(0);
        ActivityController<PhotoEditActivity> editing =
                Robolectric.buildActivity(PhotoEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        // The open editor is handed the other photo, then the system recreates it (a rotation): it edits that one.
        row(profile, 1).findViewById(R.id.photo_action_button).performClick();
        pickDialogItem(0);
        editing.newIntent(shadowOf(profile).getNextStartedActivity());
        PhotoEditActivity editor = editing.recreate().get();
        // The caption below shows that the intent given before recreation wins, and the
        // container's single child shows that the fragment was not added twice.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.fragment_container)).getChildCount());
        EditText caption = (EditText) editor.findViewById(R.id.upload_caption);
        assertEquals("Cinnamon rolls", caption.getText().toString());

        // An empty caption is rejected with the validation error, and the stored caption stays
        // unchanged.
        caption.setText("");
        editor.findViewById(R.id.save_button).performClick();
        StartApp.settle();
        assertShows(editor, "#upload_error_text \"" + editor.getString(R.string.publisher_error_validate_fields));
        assertEquals("Cinnamon rolls", PhotoService.photo(rolls).description);

        caption.setText("Cinnamon rolls, fresh at 7 #bakery");
        // A valid caption is saved and confirmed by a toast, the editor closes, and the profile
        // row shows the new text without being reopened.
        editor.findViewById(R.id.save_button).performClick();
        StartApp.settle();
        assertEquals("Cinnamon rolls, fresh at 7 #bakery", PhotoService.photo(rolls).description);
        assertEquals(editor.getString(R.string.publisher_edit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals("Cinnamon rolls, fresh at 7 #bakery",
                ((TextView) row(profile, 1).findViewById(R.id.photo_info_description)).getText().toString());

        // Item 1 of the dialog leads to a confirmation whose positive button removes the photo
        // from the store.
        row(profile, 1).findViewById(R.id.photo_action_button).performClick();
        pickDialogItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertNull(PhotoService.photo(rolls));
        // The header plus the remaining loaf, now at row 1; the count text reads "1 photos", with
        // no singular form.
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.photo_list)).getAdapter().getItemCount());
        assertEquals("Rye loaf #bakery", ((TextView) row(profile, 1).findViewById(R.id.photo_info_description))
                .getText().toString());
        assertEquals("1 photos", ((TextView) row(profile, 0).findViewById(R.id.num_photos)).getText().toString());
    }
}
