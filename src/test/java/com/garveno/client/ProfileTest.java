/*
 * Robolectric tests of another user's profile as a signed-in user sees it: the header and photos,
 * the business card and the system intents its buttons start, the followers, following and likers
 * lists, and following through the follow boxes. The @Before method reseeds the PhotoService store
 * with a business user that two others follow, and gives that user two photos, with likes on the
 * newer one. It also signs in a user who follows no one and puts the device near the business.
 * Each screen is built with open or rotated, which wait for pending work. click returns the next
 * activity a tap started, or null, so each step is checked through the intent it hands on.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveno.client.global.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.support.IntentFactory;
import server.PhotoService;

/**
 * Another user's profile with its business card, the lists of followers, following and likers, and following.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Content id of the newer photo, the one that names another user and has two likers.
     */
    private String loaf;

    @Before
    public void seed() throws Exception {
        StartApp.server();
        PhotoService.reset();
        PhotoService.addUser("me", "Me");
        // Two users follow the business, and the business follows one of them back.
        PhotoService.addUser("bob.k", "Bob").followees.add("ann");
        PhotoService.addUser("cy", "Cy").followees.add("ann");
        PhotoService.User ann = PhotoService.addUser("ann", "Ann");
        ann.followees.add("bob.k");
        ann.info.name = "Ann's Bakery";
        ann.info.description = "Bread every morning";
        ann.info.phoneNumber = "+33 1 23 45 67 89";
        ann.info.emailAddress = "ann@bakery.example";
        ann.info.links = "bakery.example";
        ann.info.address = "1 Rue du Pain";
        ann.info.latitude = 48.86;
        ann.info.longitude = 2.34;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black 40 by 40 PNG made with the JVM's ImageIO; its width is later asserted on
        // the profile avatar.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        ann.avatar = out.toByteArray();
        // Timestamps a minute apart make the loaf the newer photo, so it is row 0 and the
        // croissants are row 1.
        PhotoService.addPhoto("ann", "croissants", 48.86, 2.34, new byte[] {1}, 1500000000000L);
        loaf = PhotoService.addPhoto("ann", "a loaf for @bob.k", 48.86, 2.34, new byte[] {1}, 1500000060000L);
        PhotoService.photo(loaf).likers.addAll(Arrays.asList("bob.k", "cy"));
        AppSession.INSTANCE.setAuthToken("me");
        AppSession.INSTANCE.setUserId("me");
        // The signed-in user starts with no cached followees, so follow boxes start unchecked.
        AppSession.INSTANCE.followeeHandles.clear();
        // StartApp.locate puts the device near the business's coordinates.
        StartApp.locate(48.85, 2.35);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    /** Opens the screen, then lets the system recreate it, as a rotation does. */
    private static <T extends Activity> T rotated(Class<T> type, Intent intent) throws Exception {
        // Runs setup, then recreate as a rotation does, so the test sees the screen as the system
        // rebuilds it.
        T activity = Robolectric.buildActivity(type, intent).setup().recreate().get();
        StartApp.settle();
        return activity;
    }

    private static UserProfileActivity profile(String user) throws Exception {
        return open(UserProfileActivity.class, IntentFactory.userProfileIntent(RuntimeEnvironment.getApplication(), user));
    }

    private static Intent click(Activity activity, View view) throws Exception {
        view.performClick();
        StartApp.settle();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aProfileShowsItsUserAndTheBusinessCardHandsItsActionsToTheSystem() throws Exception {
        // Reached by a tap on the author of a photo.
        Activity photo = open(SinglePhotoActivity.class,
                IntentFactory.singlePhotoIntent(RuntimeEnvironment.getApplication(), loaf));
        RecyclerView photos = (RecyclerView) photo.findViewById(R.id.photo_list);
        // The photo row's author view starts the profile intent, which is then opened.
        UserProfileActivity profile = open(UserProfileActivity.class,
                click(photo, StartApp.row(photos, 0).findViewById(R.id.photo_info_user)));
        assertEquals("Ann", ((Toolbar) profile.findViewById(R.id.profile_toolbar)).getTitle().toString());
        assertEquals(40, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.author_avatar)).getDrawable())
                .getBitmap().getWidth());
        // Two followers, one followee and two photos for the business.
        assertEquals("2 1 2", text(profile, R.id.num_followers) + " " + text(profile, R.id.num_followees) + " "
                + text(profile, R.id.num_photos));
        photos = (RecyclerView) profile.findViewById(R.id.photo_list);
        // Unlike the signed-in user's own profile, this list has no header row: it holds only the
        // two photos.
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals("croissants", ((TextView) StartApp.row(photos, 1).findViewById(R.id.photo_info_description)).getText()
                .toString());
        // Users named in the list open their profiles.
        assertEquals("ann", click(profile, StartApp.row(photos, 0).findViewById(R.id.direction_button))
                .getStringExtra("bundle_author_id_key"));
        // The caption's mention of another user is a ClickableSpan; 99 reaches past the end of the
        // 17-character caption, so the range covers every span.
        TextView description = (TextView) StartApp.row(photos, 0).findViewById(R.id.photo_info_description);
        ((Spanned) description.getText()).getSpans(0, 99, ClickableSpan.class)[0]
                .onClick(description);
        assertEquals("bob.k", shadowOf(profile).getNextStartedActivity().getStringExtra("bundle_author_id_key"));

        // The call button's data holds the stored phone number as its scheme-specific part.
        assertEquals("+33 1 23 45 67 89", click(profile, profile.findViewById(R.id.call_them_button))
                .getData().getSchemeSpecificPart());
        assertEquals("http://bakery.example", click(profile, profile.findViewById(R.id.web_them_button))
                .getDataString());

        Activity card = open(DisplayEntityInfoActivity.class, click(profile, profile.findViewById(R.id.info_them_button)));
        // The card shows the name, description, phone, link, email and address in these views, in
        // this order.
        assertEquals("Ann's Bakery|Bread every morning|+33 1 23 45 67 89|bakery.example|ann@bakery.example|1 Rue du Pain",
                text(card, R.id.business_name) + "|" + text(card, R.id.business_desc) + "|"
                        + text(card, R.id.call_them_number) + "|" + text(card, R.id.web_them_text) + "|"
                        + text(card, R.id.email_them_text) + "|" + text(card, R.id.their_address));
        Intent dial = click(card, card.findViewById(R.id.call_them_info_button));
        // Each card button hands off to the system: a dial, a view of the link, an email chooser
        // and directions.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+33 1 23 45 67 89", dial.getData().getSchemeSpecificPart());
        Intent web = click(card, card.findViewById(R.id.web_them_info_button));
        assertEquals(Intent.ACTION_VIEW + " http://bakery.example", web.getAction() + " " + web.getDataString());
        Intent mail = click(card, card.findViewById(R.id.email_them_info_button));
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The email goes through a chooser around a message/rfc822 send, with the address first in
        // EXTRA_EMAIL.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822 ann@bakery.example", send.getType() + " "
                + send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent directions = click(card, card.findViewById(R.id.address_them_info_button));
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // A maps directions URL with the business's coordinates; a comma escaped as %2C is put
        // back before comparing.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=48.86,2.34",
                directions.getData().toString().replace("%2C", ","));

        // A profile intent without a user shows nothing.
        assertTrue(profile(null).isFinishing());
    }

    @Test
    public void followersFollowingAndLikersShowTheirUsersAndATapOpensAProfile() throws Exception {
        UserProfileActivity profile = rotated(UserProfileActivity.class,
                IntentFactory.userProfileIntent(RuntimeEnvironment.getApplication(), "ann"));
        // After recreation the content view has one child, so the profile layout was not added
        // twice.
        assertEquals(1, ((ViewGroup) profile.findViewById(android.R.id.content)).getChildCount());
        UserListActivity followers = rotated(UserListActivity.class, click(profile, profile.findViewById(R.id.followers_container)));
        // The list screen's container also holds one child after its own recreation.
        assertEquals(1, ((ViewGroup) followers.findViewById(R.id.user_list_container)).getChildCount());
        // Title and count are read together: the followers list's title and its two entries.
        assertEquals("People following Ann 2", ((Toolbar) followers.findViewById(R.id.user_toolbar)).getTitle()
                + " " + text(followers, R.id.list_count_text));
        RecyclerView users = (RecyclerView) followers.findViewById(R.id.user_recycler);
        // Rows show display names, while the profile intent a tap starts carries the handle, as
        // the tap on row 1 shows.
        assertEquals("Bob", ((TextView) StartApp.row(users, 0).findViewById(R.id.user_author_id)).getText().toString());
        assertEquals("Cy", ((TextView) StartApp.row(users, 1).findViewById(R.id.user_author_id)).getText().toString());
        assertEquals("cy", click(followers, StartApp.row(users, 1)).getStringExtra("bundle_author_id_key"));

        // The business's following list has one user, the same first user shown below.
        UserListActivity following = open(UserListActivity.class, click(profile, profile.findViewById(R.id.followees_container)));
        assertEquals("Ann follows 1", ((Toolbar) following.findViewById(R.id.user_toolbar)).getTitle()
                + " " + text(following, R.id.list_count_text));
        users = (RecyclerView) following.findViewById(R.id.user_recycler);
        assertEquals("Bob", ((TextView) StartApp.row(users, 0).findViewById(R.id.user_author_id)).getText().toString());

        // The likers of a photo, from its row's like count.
        RecyclerView photos = (RecyclerView) profile.findViewById(R.id.photo_list);
        UserListActivity likers = open(UserListActivity.class,
                click(profile, StartApp.row(photos, 0).findViewById(R.id.photo_info_like_count)));
        // Both likers of the loaf.
        assertEquals("Likes 2", ((Toolbar) likers.findViewById(R.id.user_toolbar)).getTitle() + " "
                + text(likers, R.id.list_count_text));
        users = (RecyclerView) likers.findViewById(R.id.user_recycler);
        // A tap on the first liker opens that user's profile by handle.
        assertEquals("bob.k", click(likers, StartApp.row(users, 0)).getStringExtra("bundle_author_id_key"));
        assertEquals("Cy", ((TextView) StartApp.row(users, 1).findViewById(R.id.user_author_id)).getText().toString());

        // No one follows Cy: the empty list doesn't open.
        UserProfileActivity cy = profile("cy");
        // Null: for a user with no followers, the followers container starts nothing.
        assertNull(click(cy, cy.findViewById(R.id.followers_container)));
    }

    @Test
    public void theFollowBoxesFollowAndUnfollowThroughTheServer() throws Exception {
        UserProfileActivity profile = profile("ann");
        CheckBox box = (CheckBox) profile.findViewById(R.id.follow_button);
        // Unchecked, since neither the session nor the server has the signed-in user following the
        // business.
        assertFalse(box.isChecked());
        box.performClick();
        StartApp.settle();
        // Checking the box follows on the server and raises the follower count from 2 to 3.
        assertTrue(PhotoService.user("me").followees.contains("ann"));
        assertTrue(box.isChecked());
        assertEquals("3", text(profile, R.id.num_followers));

        box.performClick();
        StartApp.settle();
        // Unchecking unfollows, and the count drops back to 2.
        assertFalse(PhotoService.user("me").followees.contains("ann"));
        assertFalse(box.isChecked());
        assertEquals("2", text(profile, R.id.num_followers));

        // In a list a box follows once, then stays checked.
        UserListActivity followers = open(UserListActivity.class, click(profile, profile.findViewById(R.id.followers_container)));
        RecyclerView users = (RecyclerView) followers.findViewById(R.id.user_recycler);
        CheckBox bob = (CheckBox) StartApp.row(users, 0).findViewById(R.id.user_follow_button);
        // The first follower row starts enabled and unchecked.
        assertTrue(bob.isEnabled() && !bob.isChecked());
        bob.performClick();
        StartApp.settle();
        // The server now holds exactly this one followee, since the business was unfollowed above.
        assertEquals("[bob.k]", PhotoService.user("me").followees.toString());
        // The row is looked up again after the follow, because the list may have rebound it.
        bob = (CheckBox) StartApp.row(users, 0).findViewById(R.id.user_follow_button);
        // After following, the box is checked and disabled, so the list offers no unfollow.
        assertTrue(!bob.isEnabled() && bob.isChecked());
    }

    @Test
    public void theLauncherLoadsWhomIFollowSoTheirBoxIsChecked() throws Exception {
        PhotoService.user("me").followees.add("ann");
        // Building the launcher and settling loads the server's followees into the session before
        // the profile opens.
        Robolectric.buildActivity(GarvenoMainActivity.class).setup();
        StartApp.settle();
        UserProfileActivity profile = profile("ann");
        CheckBox box = (CheckBox) profile.findViewById(R.id.follow_button);
        assertTrue(box.isChecked());
        box.performClick();
        StartApp.settle();
        assertFalse(PhotoService.user("me").followees.contains("ann"));
        // Three followers, the two seeded ones plus the signed-in user, drop to 2 after the
        // unfollow.
        assertEquals("2", text(profile, R.id.num_followers));
    }
}
