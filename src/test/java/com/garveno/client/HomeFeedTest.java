/*
 * Launches the main activity under Robolectric against the in-process photo server and checks the
 * home feed. It covers the location permission and distances, paging and pull-to-refresh, the
 * empty and server-error states, the ad row, and each action on a photo row. seed runs before
 * every test: it resets the service to two users, signs in as one of them, and builds the PNG that
 * publish attaches to every photo it adds. launch sets the device location before building the
 * activity and keeps the controller in a field so a test can recreate it later. row, text and
 * click read the list and capture the next started activity once pending work has settled.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.garveno.client.global.AppSession;
import com.garveno.client.imagezoom.GestureImageView;
import com.garveno.client.imagezoom.GestureZoomImageActivity;
import com.garveno.client.signup.SetupActivity;
import com.garveno.client.utils.LocationUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import analytics.Tracker;
import app.api.model.UserIdRequest;
import app.network.ApiClient;
import server.PhotoServer;
import server.PhotoService;

/**
 * The home feed as the launcher shows it: location, pages, refresh, empty and error states, ads and row actions.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * The device's position; publish places every photo one degree of latitude further north.
     */
    private static final double LAT = 48.85;
    private static final double LNG = 2.35;
    /**
     * PNG bytes built in seed; every published photo uses them, and the share test compares the
     * shared file against them.
     */
    private byte[] png;

    @Before
    public void seed() throws Exception {
        StartApp.server();
        PhotoService.reset();
        PhotoService.addUser("me", "Me");
        PhotoService.addUser("ann", "Ann");
        // The token and the user id are the same string, and the app's calls are made as that
        // user.
        AppSession.INSTANCE.setAuthToken("me");
        AppSession.INSTANCE.setUserId("me");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64×48 RGB image, black since a new BufferedImage starts zeroed, encoded with ImageIO;
        // its width of 64 is checked again on the zoom screen.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
    }

    /** Ann's photos "photo 0".."photo n-1", one degree north of here, one minute apart, the last the newest. */
    private List<String> publish(int n) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Timestamps start from a fixed epoch-millisecond base and step by 60000 ms, so photo
            // i is i minutes later, and a newest-first feed begins with photo n-1.
            ids.add(PhotoService.addPhoto("ann", "photo " + i, LAT + 1, LNG, png, 1500000000000L + i * 60000L));
        }
        return ids;
    }

    /**
     * Controller of the latest launch, kept so a test can recreate the activity as the system
     * would after a rotation.
     */
    private ActivityController<GarvenoMainActivity> launcher;

    private GarvenoMainActivity launch() throws Exception {
        // The location is set before the activity is built, so its first fetch measures from here;
        // settling then lets the first page arrive.
        StartApp.locate(LAT, LNG);
        launcher = Robolectric.buildActivity(GarvenoMainActivity.class).setup();
        GarvenoMainActivity activity = launcher.get();
        StartApp.settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.photo_list);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so a row must
     * be on screen before it is read here.
     */
    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity takes from a queue and returns null if nothing was started, so each
     * click's intent has to be consumed in order.
     */
    private static Intent click(Activity activity, View view) throws Exception {
        view.performClick();
        StartApp.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void asksForTheLocationAndMeasuresDistancesFromIt() throws Exception {
        publish(2);
        // Built without launch, so no location is set yet; the activity asks for coarse location
        // first and raises the static pending flag.
        GarvenoMainActivity activity = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        assertTrue(GarvenoMainActivity.permissionRequestPending);

        // The location is supplied before the grant is delivered, so the grant handler can find
        // it.
        StartApp.locate(LAT, LNG);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        StartApp.settle();

        assertFalse(GarvenoMainActivity.permissionRequestPending);
        assertEquals(LAT, LocationUtil.getCurrentLatitude(), 1e-4);
        // A photo one degree of latitude north is about 69 statute miles away; the label starts
        // with a space.
        assertEquals(" 69 miles away", text(row(activity, 0), R.id.photo_info_distance_away));
    }

    @Test
    public void loadsPagesOfTwentyAndRefreshesFromTheNewest() throws Exception {
        publish(25);
        GarvenoMainActivity activity = launch();
        RecyclerView list = list(activity);
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // and the loading row
        // Newest first: of photos 0 to 24, photo 24 heads the list.
        assertEquals("photo 24", text(row(activity, 0), R.id.photo_info_description));

        // Scrolling far down asks for the next page; after it arrives, the second scroll lays out
        // the appended rows, leaving 20 + 5 = 25 items with no loading row and photo 0 at position
        // 24.
        list.scrollBy(0, 100000);
        StartApp.settle();
        list.scrollBy(0, 100000);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("photo 0", text(row(activity, 24), R.id.photo_info_description));

        // A photo timestamped now is newer than all 25, so after the refresh it heads a feed that
        // restarts at one page of 20 plus the loading row.
        PhotoService.addPhoto("ann", "newest", LAT, LNG, png, System.currentTimeMillis());
        list.scrollBy(0, -100000);
        StartApp.settle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.photo_swipe_container);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // The spinner's settling animation, which ends by calling the listener, runs only where views are drawn.
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentByTag("home_feed"))
                .onRefresh();
        StartApp.settle();
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        assertEquals("newest", text(row(activity, 0), R.id.photo_info_description));
    }

    /** A finger drawn down the screen. */
    private static void pull(View view) {
        // Drags from y = 10 down to 600 at x = 100 in 20 px steps, each timed y ms after the down,
        // and lifts at 700 ms; the test relies on the roughly 590 px drag passing the layout's
        // refresh trigger distance.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void anEmptyFeedOffersSignUpAndAServerErrorSaysSo() throws Exception {
        // With nothing published, the first launch shows the empty-feed title and a button that
        // starts SetupActivity.
        GarvenoMainActivity activity = launch();
        assertEquals(activity.getString(R.string.empty_home_feed_title), text(activity.getWindow().getDecorView(),
                R.id.empty_list_headline));
        Intent signUp = click(activity, activity.findViewById(R.id.empty_list_button));
        assertEquals(SetupActivity.class.getName(), signUp.getComponent().getClassName());

        publish(2);
        // Following someone refreshes the empty feed.
        ApiClient.INSTANCE.follow(new UserIdRequest("ann"));
        StartApp.settle();
        assertEquals("photo 1", text(StartApp.row(list(activity), 0), R.id.photo_info_description));
        PhotoServer server = StartApp.server();
        // Every getnearby call now fails with status 500; the finally block registers the same
        // server with the service again whether or not launch throws.
        server.route("getnearby", call -> {
            throw new PhotoServer.Refused(500);
        });
        try {
            activity = launch();
        } finally {
            PhotoService.register(server);
        }
        assertEquals(activity.getString(R.string.whoops), text(activity.getWindow().getDecorView(),
                R.id.empty_list_headline));
        // The error state hides the button that the empty state shows.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_button).getVisibility());
    }

    @Test
    public void anAdRowFollowsTheRowSelectedAtPositionTwo() throws Exception {
        publish(6);
        GarvenoMainActivity activity = launch();
        RecyclerView list = list(activity);
        // Scrolls in 100 px steps, idling the main looper each time, until the count moves off the
        // 6 photos, that is, until an extra row has been inserted.
        while (list.getAdapter().getItemCount() == 6) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // View type 3 at position 3 marks the ad row, placed after the row at position 2, which
        // pushes the later photos down by one.
        assertEquals(3, list.getAdapter().getItemViewType(3));
        list.scrollToPosition(3);
        StartApp.settle();
        View ad = row(activity, 3);
        // The ad container's first child must be the ad-choices marker, and the ad's description
        // view is hidden.
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdChoicesView);
        assertEquals(View.GONE, ad.findViewById(R.id.native_ad_desc).getVisibility());
        // Rebinding position 3 with a payload must not add a second marker, so the container's
        // second child is checked.
        list.getAdapter().notifyItemChanged(3, false);
        StartApp.settle();
        assertFalse("one marker after a rebind",
                ((ViewGroup) row(activity, 3).findViewById(R.id.ad_container)).getChildAt(1) instanceof AdChoicesView);
        // Newest first, rows 0 to 2 are photos 5, 4 and 3, so position 2 still holds photo 3 above
        // the ad.
        assertEquals("photo 3", text(row(activity, 2), R.id.photo_info_description));
    }

    @Test
    public void eachRowActionOpensItsScreen() throws Exception {
        // The second published photo is the newest and so becomes row 0; its description carries a
        // hashtag and an @mention of a user added just before launch.
        String id = publish(2).get(1);
        PhotoService.photo(id).description = "fresh #bread for @bob.k";
        PhotoService.addUser("bob.k", "Bob");
        GarvenoMainActivity activity = launch();
        View row = row(activity, 0);

        // The full picture, zoomed by a pinch.
        Intent full = click(activity, row.findViewById(R.id.photo_image_view));
        // The zoom screen is built from the intent the image tap started, and it loads the 64 px
        // wide seed PNG.
        Activity zoom = Robolectric.buildActivity(GestureZoomImageActivity.class, full).setup().get();
        StartApp.settle();
        GestureImageView image = (GestureImageView) zoom.findViewById(R.id.gesture_image_view);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The pinch must raise the matrix's x scale above 1.5 times the fitted scale measured
        // first.
        float fit = scale(image);
        pinch(image);
        assertTrue(scale(image) > fit * 1.5f);
        // A double tap animates it back to the fit.
        long time = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point form a double tap; each event is 50 ms after the
        // previous one, and its down time is the previous event's time.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP}) {
            image.dispatchTouchEvent(MotionEvent.obtain(time, time += 50, action, 160, 200, 0));
        }
        // Idling for one second lets the animation back to the fitted scale finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(fit, scale(image), 1e-4f);

        // Flag, then the row offers to unflag, and unflag.
        ListView items = options(activity, row);
        assertEquals(activity.getString(R.string.flag_add), items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        StartApp.settle();
        assertTrue(PhotoService.photo(id).flaggers.contains("me"));
        items = options(activity, row);
        assertEquals(activity.getString(R.string.flag_remove), items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        StartApp.settle();
        assertTrue(PhotoService.photo(id).flaggers.isEmpty());

        // The author, the distance and the direction button open the author's profile; so does an @mention.
        for (int view : new int[] {R.id.photo_info_user, R.id.author_avatar, R.id.photo_info_distance_away,
                R.id.direction_button}) {
            // Each of these four views must start a screen with the author's id in
            // bundle_author_id_key.
            assertEquals("ann", click(activity, row.findViewById(view)).getStringExtra("bundle_author_id_key"));
        }
        TextView description = (TextView) row.findViewById(R.id.photo_info_description);
        // Spans are fetched over 0 to 99, which covers the whole short description; links[0] is
        // taken as the hashtag, which searches for "bread" without the #, and links[1] as the
        // mention.
        ClickableSpan[] links = ((Spanned) description.getText()).getSpans(0, 99, ClickableSpan.class);
        links[0].onClick(description);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bread", search.getStringExtra("query"));
        links[1].onClick(description);
        assertEquals("bob.k", shadowOf(activity).getNextStartedActivity().getStringExtra("bundle_author_id_key"));

        // The comment area.
        for (int view : new int[] {R.id.photo_info_comments, R.id.photo_comments_count_container}) {
            Intent comments = click(activity, row.findViewById(view));
            assertEquals(PhotoCommentsActivity.class.getName(), comments.getComponent().getClassName());
            // Both parts of the comment area open PhotoCommentsActivity with this photo's id.
            assertEquals(id, comments.getStringExtra(PhotoCommentsActivity.COMMENTS_CONTENT_ID_BUNDLE_KEY));
        }

        // Share: the chooser, whose choice is reported; then WhatsApp once it is installed.
        Intent chooser = click(activity, row.findViewById(R.id.photo_info_share_container));
        // The chooser wraps a send intent whose EXTRA_STREAM file must hold exactly the published
        // PNG bytes.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.equals(png, Files.readAllBytes(new File(
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath())));
        IntentSender chosen = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER"); // SDK 35
        // Firing the chooser's result sender with a chosen component stands for the user's pick,
        // and the latest queued analytics event must name that package under ChosenHandler.
        chosen.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "Chat")), null, null);
        StartApp.settle();
        List<JSONObject> events = Tracker.getInstance(null, "YOUR_ANALYTICS_TOKEN").getQueuedEvents();
        assertEquals("com.example.chat",
                events.get(events.size() - 1).getJSONObject("properties").getString("ChosenHandler"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package with that name is installed, the share button starts an intent aimed at
        // it with the picture attached, instead of the chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Intent wa = click(activity, row.findViewById(R.id.photo_info_share_container));
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // Restored by the system (a rotation), the options still offer to flag the photo.
        options(activity, row);
        // The activity is recreated with the options dialog open; the dialog, found again by its
        // tag, must still offer flag_add because the photo was unflagged above.
        activity = launcher.recreate().get();
        StartApp.settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("options");
        assertEquals(activity.getString(R.string.flag_add),
                ((AlertDialog) dialog.getDialog()).getListView().getAdapter().getItem(0));
    }

    /** Taps the row's options button: the flag dialog's list of one item. */
    private static ListView options(GarvenoMainActivity activity, View row) throws Exception {
        row.findViewById(R.id.user_action_button).performClick();
        StartApp.settle();
        // The dialog is looked up by its tag after settling, so the list returned belongs to the
        // dialog shown last.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("options");
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    private static float scale(GestureImageView image) {
        float[] values = new float[9];
        // MSCALE_X of the view's image matrix is its horizontal zoom factor.
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers put down 40 px apart and drawn 600 px apart. */
    private static void pinch(View view) {
        // Pointer 0 goes down alone at x = 160; pointer 1 joins at index 1 with a spread of 20, 40
        // px apart. The moves widen the spread from 40 to 300, 80 to 600 px apart, before pointer
        // 1 lifts.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_DOWN, 1, ids, 0));
        view.dispatchTouchEvent(fingers(time, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, 20));
        for (int spread = 40; spread <= 300; spread += 20) {
            view.dispatchTouchEvent(fingers(time + spread, MotionEvent.ACTION_MOVE, 2, ids, spread));
        }
        view.dispatchTouchEvent(fingers(time + 200, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, 300));
    }

    private static MotionEvent fingers(long time, int action, int count, MotionEvent.PointerProperties[] ids,
                                       float spread) {
        // Pointer 0 sits at x = 160 − spread and pointer 1 at 160 + spread, both at y = 200, so a
        // spread of 20 puts them at 140 and 180.
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 160 + (i == 0 ? -spread : spread);
            at[i].y = 200;
        }
        // Down time and event time are the same, with precision 1 on both axes and zero meta
        // state, buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
