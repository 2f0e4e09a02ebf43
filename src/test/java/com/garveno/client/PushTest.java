/*
 * Drives the app's push handling under Robolectric by feeding Firebase data messages straight into
 * the messaging service and reading back what the shadow notification manager holds. Before every
 * test, signIn resets PhotoService and signs in as "me", so any push naming "me" as its actor is
 * the user's own. The helpers push, text and opens each wrap one message or one posted
 * notification, found by tag plus an id that is the hashCode of a handle or a photo id. Further
 * tests cover token registration, cancelling when a photo is opened, and the alarm-driven check
 * for new feed photos.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garveno.client.global.AppSession;
import com.garveno.client.notifications.NotificationDispatcher;
import com.garveno.client.notifications.TeleportFirebaseInstanceIDService;
import com.garveno.client.notifications.TeleportFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import app.prefs.AppPrefs;
import app.support.IntentFactory;
import server.PhotoService;

/**
 * Pushes as Firebase hands them to the app, the notifications they become, and the feed check.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;
    private ShadowNotificationManager notifications;
    private TeleportFirebaseMessagingService messaging;

    /**
     * Runs before each test, so every test starts with the same signed-in user "me" and a freshly
     * reset PhotoService.
     */
    @Before
    public void signIn() throws Exception {
        StartApp.server();
        app = RuntimeEnvironment.getApplication();
        PhotoService.reset();
        AppSession.INSTANCE.setAuthToken("me");
        AppSession.INSTANCE.setUserId("me");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Each test gets a fresh service instance, and push calls its onMessageReceived directly
        // instead of going through Firebase delivery.
        messaging = Robolectric.setupService(TeleportFirebaseMessagingService.class);
    }

    /**
     * Builds a data-only message with the two keys the service reads: the type picks the kind of
     * notification, and the body is a JSON string passed on unparsed, so a test can also send
     * broken JSON.
     */
    private void push(String type, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("UTeleportPushType", type);
        data.put("UTeleportPushBody", body);
        messaging.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Reads the body text of the notification posted under this tag and id; if none is posted
     * there, getNotification gives null and this throws, so callers use it only where a
     * notification must exist.
     */
    private String text(String tag, int id) {
        return notifications.getNotification(tag, id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The screen and its extra that a notification opens. */
    private String opens(String tag, int id) {
        // Builds "class key=value" from the saved content intent, using only the first key of its
        // extras. With no extras only the short class name remains, as in ".GarvenoMainActivity";
        // with one it gives ".UserProfileActivity bundle_author_id_key=quin". The leading space is
        // trimmed off again to look the value up.
        Intent intent = shadowOf(notifications.getNotification(tag, id).contentIntent).getSavedIntent();
        String extra = intent.getExtras() == null ? "" : " " + intent.getExtras().keySet().iterator().next();
        return intent.getComponent().getShortClassName() + extra
                + (extra.isEmpty() ? "" : "=" + intent.getExtras().get(extra.trim()));
    }

    @Test
    public void eachPushTypeBecomesItsNotification() throws Exception {
        // Twelve pushes become nine notifications. Followers and mentions get one notification per
        // actor handle, while comments and likes are grouped per photo id, so x1's three comments
        // make one notification and its two likes make another.
        push("newFollower", "{\"followerUserHandle\":\"pia\",\"followerDisplayName\":\"Pia\"}");
        push("newFollower", "{\"followerUserHandle\":\"quin\"}");
        push("newComment", "{\"contentId\":\"x1\",\"commenterUserHandle\":\"pia\",\"commenterDisplayName\":\"Pia\"}");
        push("newComment", "{\"contentId\":\"x1\",\"commenterUserHandle\":\"rex\",\"commenterDisplayName\":\"Rex\"}");
        push("newComment", "{\"contentId\":\"x1\",\"commenterUserHandle\":\"sol\"}");
        push("newComment", "{\"contentId\":\"x2\",\"commenterUserHandle\":\"sol\"}");
        push("newLike", "{\"contentId\":\"x1\",\"likerUserHandle\":\"pia\",\"totalLikes\":1}");
        push("newLike", "{\"contentId\":\"x1\",\"likerUserHandle\":\"rex\",\"totalLikes\":4}");
        push("contentMention", "{\"publisherUserHandle\":\"pia\",\"contentId\":\"x3\",\"description\":\"hi @me\"}");
        push("contentMention", "{\"publisherUserHandle\":\"rex\",\"contentId\":\"x4\"}");
        push("commentMention", "{\"commenterUserHandle\":\"quin\",\"contentId\":\"x5\",\"commentId\":\"c1\"}");
        push("commentMention", "{\"commenterUserHandle\":\"sol\",\"contentId\":\"x1\",\"comment\":\"@me\"}");
        StartApp.settle();

        // 2 followers + 2 comment groups (x1, x2) + 1 like group + 2 photo mentions + 2 comment
        // mentions = 9.
        assertEquals(9, notifications.size());
        assertEquals("Pia started following you", text("NewFollowerTag", "pia".hashCode()));
        // Without followerDisplayName the text falls back to "@" plus the handle.
        assertEquals("@quin started following you", text("NewFollowerTag", "quin".hashCode()));
        assertEquals(".UserProfileActivity bundle_author_id_key=quin", opens("NewFollowerTag", "quin".hashCode()));
        // grouped per photo, naming the latest actor
        assertEquals("@sol and 2 others commented on your photo", text("NewCommentTag", "x1".hashCode()));
        assertEquals("@sol commented on your photo", text("NewCommentTag", "x2".hashCode()));
        assertEquals(".SinglePhotoActivity bundle_single_photo_key=x2", opens("NewCommentTag", "x2".hashCode()));
        // The number of others follows totalLikes, not the count of pushes received: the latest
        // push says 4, giving Rex and 3 others, though only two like pushes arrived.
        assertEquals("Rex and 3 others liked your photo", text("NewLikeTag", "x1".hashCode()));
        assertEquals(".SinglePhotoActivity bundle_single_photo_key=x1", opens("NewLikeTag", "x1".hashCode()));
        assertEquals("Pia tagged you in a photo", text("PhotoMentionTag", "pia".hashCode()));
        // Photo mentions are keyed by the publisher's handle, not by the photo, so rex's mention
        // is found under "rex".hashCode() and opens x4, the photo named in its body.
        assertEquals(".SinglePhotoActivity bundle_single_photo_key=x4", opens("PhotoMentionTag", "rex".hashCode()));
        assertEquals("@quin mentioned you in a comment", text("CommentMentionTag", "quin".hashCode()));
        // A comment mention opens the photo given in contentId.
        assertEquals(".SinglePhotoActivity bundle_single_photo_key=x1", opens("CommentMentionTag", "sol".hashCode()));
    }

    @Test
    public void switchedOffOwnUnknownAndBrokenPushesAreDropped() throws Exception {
        // apply() updates the in-memory preferences at once, so the push below already finds likes
        // switched off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_like_pref", false).apply();
        push("newLike", "{\"contentId\":\"x6\",\"likerUserHandle\":\"pia\",\"totalLikes\":1}");
        StartApp.settle();
        assertEquals(0, notifications.size());
        // a switched-off type still delays the feed check
        assertEquals(true, AppPrefs.getLong("last_notification_timestamp", 0) > 0);

        // All five of these pushes must be dropped: the user's own follow, comment and comment
        // mention (handle "me" is the signed-in user), a type the service doesn't know, and a body
        // cut off mid-JSON.
        push("newFollower", "{\"followerUserHandle\":\"me\"}");
        push("newComment", "{\"contentId\":\"x6\",\"commenterUserHandle\":\"me\"}");
        push("commentMention", "{\"commenterUserHandle\":\"me\",\"contentId\":\"x6\"}");
        push("newShare", "{\"contentId\":\"x6\"}");
        push("newComment", "{\"contentId\":\"x6\",");
        StartApp.settle();
        assertEquals(0, notifications.size());
        // A valid comment still shows after these, so the broken body did not stop the service
        // from handling later pushes.
        push("newComment", "{\"contentId\":\"x6\",\"commenterUserHandle\":\"pia\"}");
        StartApp.settle();
        assertEquals(1, notifications.size());
    }

    @Test
    public void theTokenIsRegisteredForTheSignedInUser() throws Exception {
        // The user record has to exist on the fake server before a token can be stored on it and
        // read back.
        PhotoService.addUser("me", "Me");
        // onTokenRefresh is called by hand; the expected value is whatever FirebaseInstanceId
        // returns in this environment.
        Robolectric.setupService(TeleportFirebaseInstanceIDService.class).onTokenRefresh();
        StartApp.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PhotoService.user("me").pushToken);

        // each screen resends it, but only for a user with both token and id
        PhotoService.addUser("quin", "Quin");
        AppSession.INSTANCE.setAuthToken("quin");
        AppSession.INSTANCE.setUserId(null);
        // Only create() is run; the assertions show that this alone makes the screen resend the
        // token once both values are set.
        Robolectric.buildActivity(SinglePhotoActivity.class).create();
        StartApp.settle();
        // With the user id null, nothing is sent, so quin's record still has no token.
        assertNull(PhotoService.user("quin").pushToken);
        AppSession.INSTANCE.setUserId("quin");
        Robolectric.buildActivity(SinglePhotoActivity.class).create();
        StartApp.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PhotoService.user("quin").pushToken);
    }

    @Test
    public void openingThePhotoOrItsCommentsCancelsItsGroupedNotification() throws Exception {
        // A real photo on the fake server, so the screens opened later can load it; its generated
        // id keys both grouped notifications.
        String photo = PhotoService.addPhoto("me", "sunset", 0, 0, new byte[1], System.currentTimeMillis());
        push("newLike", "{\"contentId\":\"" + photo + "\",\"likerUserHandle\":\"pia\",\"totalLikes\":1}");
        push("newComment", "{\"contentId\":\"" + photo + "\",\"commenterUserHandle\":\"pia\"}");
        StartApp.settle();
        assertEquals(2, notifications.size());

        // The screen is opened with the exact intent the like notification carries, and this
        // cancels only that photo's like notification; the comment notification stays.
        Robolectric.buildActivity(SinglePhotoActivity.class,
                shadowOf(notifications.getNotification("NewLikeTag", photo.hashCode()).contentIntent).getSavedIntent())
                .setup();
        StartApp.settle();
        assertNull(notifications.getNotification("NewLikeTag", photo.hashCode()));
        assertEquals(1, notifications.size());

        // The comments screen clears the photo's comment notification, leaving none.
        Robolectric.buildActivity(PhotoCommentsActivity.class, IntentFactory.photoCommentsIntent(app, photo)).setup();
        StartApp.settle();
        assertEquals(0, notifications.size());
        // the next comment starts a fresh count
        push("newComment", "{\"contentId\":\"" + photo + "\",\"commenterUserHandle\":\"quin\"}");
        StartApp.settle();
        // No "and N others": pia's earlier comment is no longer counted once its notification was
        // cleared.
        assertEquals("@quin commented on your photo", text("NewCommentTag", photo.hashCode()));
        // Comments opened while a new commenter's picture is on its way: no notification comes back.
        push("newComment", "{\"contentId\":\"" + photo + "\",\"commenterUserHandle\":\"rio\"}");
        // The cancel comes after the push but before StartApp.settle(), and rio's notification
        // still never appears.
        NotificationDispatcher.INSTANCE.cancelCommentNotification(app, photo);
        StartApp.settle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void theDailyAlarmTellsOfFiveNewPhotosInTheFeed() throws Exception {
        // Dates are relative to now, so every photo is older than the moment the alarm fires.
        long now = System.currentTimeMillis();
        // the top of the feed as the home feed last showed it
        AppPrefs.putString("last_seen_feed_photo", PhotoService.addPhoto("pia", "seen", 0, 0, new byte[1], now - 60000));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 4; i++) {
            // Four photos dated 59, 58, 57 and 56 seconds ago, all newer than the seen one.
            PhotoService.addPhoto("pia", "new " + i, 0, 0, new byte[1], now - 60000 + i * 1000);
        }
        // Fires the next scheduled alarm, so the app must already have scheduled one by this
        // point.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        StartApp.settle();
        // Four new photos are not enough for a notification.
        assertEquals(0, notifications.size());

        // The fifth new photo meets the count the check needs.
        PhotoService.addPhoto("pia", "new 5", 0, 0, new byte[1], now - 1000);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        StartApp.settle();
        Notification available = notifications.getNotification("ContentAvailable", 0);
        assertEquals("New photos nearby", available.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Its intent has no extras, so opens returns only the class name.
        assertEquals(".GarvenoMainActivity", opens("ContentAvailable", 0));
    }
}
