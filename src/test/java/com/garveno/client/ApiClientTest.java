/*
 * Calls each ApiClient method against the local server and checks both the event posted on the
 * default EventBus and what PhotoService then stores. setUp resets the store, adds alice and bob,
 * signs in as alice and registers this object, whose catch-all subscriber queues every event.
 * await drains that queue for one type while idling the main looper, and tearDown unregisters the
 * object. Helpers build a small PNG to upload and fetch URLs over plain OkHttp so the test can
 * compare bytes.
 */
package com.garveno.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.garveno.client.global.AppSession;
import com.garveno.client.global.PhotoDraft;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.action.CommentAction;
import app.action.CommentsAction;
import app.action.ContentAction;
import app.action.ContentRequest;
import app.action.ContentResponseAction;
import app.action.ContentStatsAction;
import app.action.DescribedContentAction;
import app.action.FetchResult;
import app.action.FlaggedContentAction;
import app.action.HomeFeedAction;
import app.action.ClientInfoAction;
import app.action.LikersAction;
import app.action.PayloadAction;
import app.action.EntityInfoAction;
import app.action.ResponseAction;
import app.action.SearchAction;
import app.action.ProfilePhotoAction;
import app.action.UserAction;
import app.action.UserIdAction;
import app.action.UserProfileAction;
import app.action.UserResponse;
import app.api.model.Comment;
import app.api.model.CommentRequest;
import app.api.model.ContentIdBody;
import app.api.model.ContentIdRequest;
import app.api.model.ContentLikeStats;
import app.api.model.ContentRangeRequest;
import app.api.model.ContentReference;
import app.api.model.DescribeContentRequest;
import app.api.model.FlagContentRequest;
import app.api.model.GeoRangeRequest;
import app.api.model.LikeContentRequest;
import app.api.model.PlaceInfo;
import app.api.model.PublisherFeedRequest;
import app.api.model.SearchHit;
import app.api.model.SearchRequest;
import app.api.model.UserIdBody;
import app.api.model.UserIdQuery;
import app.api.model.UserIdRequest;
import app.api.model.UserProfile;
import app.api.model.UserPushToken;
import app.network.ApiClient;
import okhttp3.OkHttpClient;
import server.PhotoServer;
import server.PhotoService;

/**
 * Each ApiClient call against the server stand-in: the events it posts carry what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Filled on whichever thread EventBus posts from, hence a blocking queue. Events of types
     * nobody awaits pile up here until await skips them.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private PhotoServer server;
    /**
     * Taken once per test as the base for photo and comment times, so offsets such as now - 60000
     * order items relative to each other.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        server = StartApp.server();
        PhotoService.reset();
        PhotoService.addUser("alice", "Alice");
        PhotoService.addUser("bob", "Bob");
        AppSession.INSTANCE.setAuthToken("alice");
        AppSession.INSTANCE.setUserId("alice");
        // Followees left by an earlier test would otherwise leak into the follow and unfollow
        // checks.
        AppSession.INSTANCE.followeeHandles.clear();
        now = System.currentTimeMillis();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep this instance and go on posting to it during
        // later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void publishedPhotosAreServedBackAndFoundByFeedAndSearches() throws Exception {
        // With an empty store the feed reports EMPTY.
        ApiClient.INSTANCE.loadHomeFeed(new GeoRangeRequest(ApiClient.INSTANCE.formatNow(), 20), false);
        assertEquals(FetchResult.Status.EMPTY, await(FetchResult.class).getStatus());

        // Only photos near the device (here 0,0) are found: not one at the other end of the world.
        PhotoService.addPhoto("alice", "Far pier", -33.86, 151.21, new byte[] {1}, now - 30000);
        ApiClient.INSTANCE.loadHomeFeed(new GeoRangeRequest(ApiClient.INSTANCE.formatNow(), 20), false);
        assertEquals(FetchResult.Status.EMPTY, await(FetchResult.class).getStatus());
        // Bob's "Old pier" lies near the device at 1,0 and is a minute old, while "Far pier",
        // added above, is only 30 seconds old but on the other side of the world.
        String old = PhotoService.addPhoto("bob", "Old pier", 1, 0, new byte[] {1, 2}, now - 60000);
        // Publishes an 8x8 PNG through the client as alice. The PayloadAction only signals
        // completion; searchMyPhotos then finds the id the server assigned.
        ApiClient.INSTANCE.publishPhoto(new PhotoDraft(Uri.fromFile(image()), "gallery", "Sunset #beach"), false);
        await(PayloadAction.class);
        ApiClient.INSTANCE.searchMyPhotos();
        SearchHit mine = await(SearchAction.class).getResponse().hits.hit[0];
        PhotoService.Photo photo = PhotoService.photo(mine.id);
        assertEquals("Sunset #beach", photo.description);
        assertEquals("Sunset #beach", mine.fields.description);
        assertTrue(photo.bytes.length > 0);
        // The preview URL returned by the search serves exactly the stored bytes.
        assertArrayEquals(photo.bytes, get(mine.fields.previewUrl));

        // A page size of 1 from now returns only the newest nearby photo, alice's upload. The
        // cursor built from its pubTime then yields "Old pier", and "Far pier" appears in neither
        // page.
        ApiClient.INSTANCE.loadHomeFeed(new GeoRangeRequest(ApiClient.INSTANCE.formatNow(), 1), false);
        assertEquals(Arrays.asList(mine.id), ids(await(HomeFeedAction.class).getResponse().hits.hit));
        String cursor = ApiClient.INSTANCE.buildCursorParam(new DateTime(mine.fields.pubTime));
        ApiClient.INSTANCE.loadHomeFeed(new GeoRangeRequest(cursor, 20), false);
        assertEquals(Arrays.asList(old), ids(await(HomeFeedAction.class).getResponse().hits.hit));

        // Text search matches "#beach" only to the upload, and "pier" only to "Old pier", not to
        // "Far pier".
        ApiClient.INSTANCE.searchNearby(new SearchRequest("#beach", 0, 20));
        assertEquals(Arrays.asList(mine.id), ids(await(ResponseAction.class).getResponse().hits.hit));
        ApiClient.INSTANCE.searchNearby(new SearchRequest("pier", 0, 20));
        assertEquals(Arrays.asList(old), ids(await(ResponseAction.class).getResponse().hits.hit));
        ApiClient.INSTANCE.searchPublisherAsGuest(new PublisherFeedRequest("bob", 0, 20));
        UserResponse publisher = await(UserResponse.class);
        assertEquals("bob", publisher.getUserId());
        assertEquals(Arrays.asList(old), ids(publisher.getResponse().hits.hit));
        ApiClient.INSTANCE.searchByContentId(new ContentIdBody(old));
        assertEquals("Old pier", await(ContentResponseAction.class).getResponse().hits.hit[0].fields.description);
    }

    @Test
    public void aFailedCallIsRetriedOnceThenReported() throws Exception {
        // Counts how often the overridden searchByContentId route is hit; the route refuses every
        // call with 404.
        AtomicInteger tries = new AtomicInteger();
        server.route("searchByContentId", call -> {
            tries.incrementAndGet();
            throw new PhotoServer.Refused(404);
        });
        try {
            ApiClient.INSTANCE.searchByContentId(new ContentIdBody("nope"));
            // The failure event carries the requested id, and two hits mean exactly one retry
            // after the first refusal.
            assertEquals("nope", await(ContentRequest.class).getContentId());
            assertEquals(2, tries.get());
        } finally {
            // Runs even when an assert fails, registering PhotoService on the server again after
            // the override.
            PhotoService.register(server);
        }

        // The subscription check is always refused, so the session keeps its token.
        ApiClient.INSTANCE.requestAuthCode("group", "alice@example.com", "sub", "alice");
        StartApp.settle();
        assertEquals("alice", AppSession.INSTANCE.getAuthToken());
    }

    @Test
    public void likesFlagsLikersAndComments() throws Exception {
        String id = PhotoService.addPhoto("bob", "Pier", 0, 0, new byte[] {1}, now);
        // Liking and then unliking the same photo moves likeCount to 1 and then back to 0, and
        // leaves the store's likers empty.
        ApiClient.INSTANCE.likeContent(new LikeContentRequest(id, true));
        ContentLikeStats stats = await(ContentStatsAction.class).getStats();
        assertTrue(stats.liked);
        assertEquals(1, stats.likeCount);
        ApiClient.INSTANCE.likeContent(new LikeContentRequest(id, false));
        stats = await(ContentStatsAction.class).getStats();
        assertFalse(stats.liked);
        assertEquals(0, stats.likeCount);
        assertTrue(PhotoService.photo(id).likers.isEmpty());

        // bob is added to the likers directly in the store, so fetchLikers has a handle to resolve
        // to "Bob".
        PhotoService.photo(id).likers.add("bob");
        ApiClient.INSTANCE.fetchLikers(new ContentIdRequest(id));
        assertEquals("Bob", await(LikersAction.class).getLikers().likerInfo[0].displayName);
        // Flagging records the signed-in user, alice, as the only flagger.
        ApiClient.INSTANCE.flagContent(new FlagContentRequest(id, true));
        assertTrue(await(FlaggedContentAction.class).getFlaggedContent().flagged);
        assertEquals(Collections.singleton("alice"), PhotoService.photo(id).flaggers);

        PhotoService.addComment(id, "bob", "first", now - 3000);
        PhotoService.addComment(id, "bob", "second", now - 2000);
        // "mine" becomes the third comment in the store, after "first" and "second", and the event
        // returns the client-side id "c-local".
        ApiClient.INSTANCE.postComment(new CommentRequest(id, "c-local", "TEXT", "mine"));
        assertEquals("c-local", await(CommentAction.class).getCommentId());
        assertEquals("mine", PhotoService.photo(id).comments.get(2).commentText);
        // With the time now - 1000 and a limit of 1, the page holds only "second" (now - 2000). It
        // holds neither "first" (now - 3000) nor the newer "mine", and bob's handle shows as
        // "Bob".
        ApiClient.INSTANCE.markCommentsRead(new ContentRangeRequest(id, now - 1000, 1));
        Comment[] page = await(CommentsAction.class).getComments().comments;
        assertEquals(1, page.length);
        assertEquals("second", page[0].commentText);
        assertEquals("Bob", page[0].displayName);
    }

    @Test
    public void editAndUnpublish() throws Exception {
        String id = PhotoService.addPhoto("alice", "Old text", 0, 0, new byte[] {1}, now);
        DescribeContentRequest edit = new DescribeContentRequest(id);
        edit.setDescription("New text");
        // The edit event returns the new description, and the store holds it as well.
        ApiClient.INSTANCE.editPhoto(edit);
        assertEquals("New text", await(DescribedContentAction.class).getDescription());
        assertEquals("New text", PhotoService.photo(id).description);

        // After unpublishing, the event names the id and the store no longer has the photo.
        ApiClient.INSTANCE.unpublishPhoto(new ContentReference(id));
        assertEquals(id, await(ContentAction.class).getContentId());
        assertNull(PhotoService.photo(id));
    }

    @Test
    public void profileFollowingPushTokenAndAvatar() throws Exception {
        PlaceInfo info = new PlaceInfo();
        info.name = "Alice's Bakery";
        info.description = "Bread";
        // The PlaceInfo name and description come back below as alice's profile fields.
        ApiClient.INSTANCE.sendEntityInfo(info);
        await(EntityInfoAction.class);
        // Following updates both the session's followee map and bob's follower list on the server.
        ApiClient.INSTANCE.follow(new UserIdRequest("bob"));
        assertEquals("bob", await(UserIdAction.class).getUserId());
        assertTrue(AppSession.INSTANCE.followeeHandles.containsKey("bob"));
        assertEquals(Arrays.asList("alice"), PhotoService.followers("bob"));

        ApiClient.INSTANCE.loadEntityInfo(new UserIdBody("alice"));
        UserProfile profile = await(UserProfileAction.class).getProfile();
        assertEquals("Alice's Bakery", profile.name);
        assertEquals("Bread", profile.description);
        // alice follows one user, whose info resolves to "Bob"; bob's own profile then counts one
        // follower.
        assertEquals(1, profile.followeeCount);
        assertEquals("Bob", profile.followeeInfo[0].displayName);
        ApiClient.INSTANCE.loadEntityInfo(new UserIdBody("bob"));
        assertEquals(1, await(UserProfileAction.class).getProfile().followerCount);

        // Unfollowing removes bob from the session and empties his follower list.
        ApiClient.INSTANCE.unfollow(new UserIdQuery("bob"));
        assertEquals("bob", await(UserAction.class).getUserId());
        assertFalse(AppSession.INSTANCE.followeeHandles.containsKey("bob"));
        assertTrue(PhotoService.followers("bob").isEmpty());

        UserPushToken token = new UserPushToken();
        token.pushToken = "push-1";
        ApiClient.INSTANCE.sendClientInfo(token);
        await(ClientInfoAction.class);
        assertEquals("push-1", PhotoService.user("alice").pushToken);

        // Uploads the same PNG as alice's avatar; the profile picture URL then serves the stored
        // bytes.
        ApiClient.INSTANCE.uploadProfilePhoto(Uri.fromFile(image()));
        await(ProfilePhotoAction.class);
        assertTrue(PhotoService.user("alice").avatar.length > 0);
        assertArrayEquals(PhotoService.user("alice").avatar, get(server.url() + "profiles/alice/picture"));
    }

    /** The next posted event of the type, skipping others; the main looper, where callbacks run, is idled meanwhile. */
    private <T> T await(Class<T> type) throws InterruptedException {
        // Runs up to 200 rounds. Each round idles the main looper so posted callbacks run, then
        // drains the queue with 50 ms waits, so a type that never arrives fails after about 10
        // seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event; (event = events.poll(50, TimeUnit.MILLISECONDS)) != null; ) {
                // Events of other types are discarded for good, so each await consumes everything
                // posted before its match.
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Keeps hit order, so the list equality checks also check ordering.
     */
    private static java.util.List<String> ids(SearchHit[] hits) {
        String[] ids = new String[hits.length];
        for (int i = 0; i < hits.length; i++) {
            ids[i] = hits[i].id;
        }
        return Arrays.asList(ids);
    }

    private static File image() throws Exception {
        // Always the same cache file, rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 ARGB bitmap; the quality of 100 is ignored for PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] get(String url) throws Exception {
        // Uses a fresh OkHttpClient rather than the app's client, so the comparison covers exactly
        // what the server serves at that URL.
        return new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes();
    }
}
