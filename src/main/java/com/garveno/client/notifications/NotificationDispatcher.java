/*
 * Turns decoded push bodies into Android notifications and runs a periodic check for unseen feed
 * content. Each push handler checks its preference switch, drops pushes caused by the current
 * user, fetches the sender's avatar asynchronously, then posts through showNotification and
 * postNotification. Comment and like pushes are merged per content in pendingNotifications, which
 * the cancel methods also remove from. The feed check goes from an alarm to the receiver to
 * checkFeedForNewContent, waits for the home feed response on EventBus, and notifies when enough
 * items are unseen. Both parts share the last_notification_timestamp preference, which gates the
 * feed check to once every three days.
 */
package com.garveno.client.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.R;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.ImageUtils;
import com.garveno.client.utils.ScreenUtils;
import com.uteleport.wire.push.CommentMentionPushBody;
import com.uteleport.wire.push.ContentMentionPushBody;
import com.uteleport.wire.push.NewCommentPushBody;
import com.uteleport.wire.push.NewFollowerPushBody;
import com.uteleport.wire.push.NewLikePushBody;
import com.uteleport.wire.push.PushBody;

import app.api.model.GeoRangeRequest;
import app.api.model.SearchHit;
import app.api.model.SearchResponse;
import app.api.model.UserPushToken;

import app.network.ApiClient;
import app.action.FetchResult;
import app.action.HomeFeedAction;
import app.prefs.AppPrefs;
import app.support.IntentFactory;
import search.SearchHistory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * - Responsible to handle push message and build suited notification ui
 */
public enum NotificationDispatcher {
    /**
     * This single instance holds the shared aggregate map and feed-check state used by the
     * messaging service, the token service and the alarm receiver.
     */
    INSTANCE;

    /**
     * Uses Android's off/on millisecond pattern: wait 100, vibrate 200, wait 250, vibrate 200.
     */
    private static final long[] vibratePattern = {100, 200, 250, 200};
    /**
     * Side length in pixels for fetched avatars and their circle crops, converted from 64 dp by
     * ScreenUtils.dpToPx.
     */
    private static final int avatarSize = (int) ScreenUtils.dpToPx(64);

    /**
     * If no token is stored, registerToken receives null and does nothing.
     */
    public void resendStoredToken() {
        String storedToken = AppSession.INSTANCE.getStoredToken();
        registerToken(storedToken);
    }

    public void registerToken(final String token) {
        // Tokens are only sent for a logged-in session; a refresh while logged out is dropped
        // rather than queued.
        if (token == null || !AppSession.INSTANCE.isLoggedIn()) {
            return;
        }

        UserPushToken userPushToken = new UserPushToken();
        userPushToken.pushToken = token;
        userPushToken.displayName = AppSession.INSTANCE.getDisplayName();
        // The display name is sent along with the token so the server gets both in one client-info
        // call.
        ApiClient.INSTANCE.sendClientInfo(userPushToken);
    }

    /**
     * The keys built here must match the strings in the two cancel methods, or cancels will miss
     * their aggregates. Any other body type yields null.
     */
    private String contentKey(PushBody pushBody) {
        if (pushBody instanceof NewCommentPushBody) {
            return "NewComment" + ":" + ((NewCommentPushBody)pushBody).getContentId();
        } else if (pushBody instanceof NewLikePushBody) {
            return "NewLike" + ":" + ((NewLikePushBody)pushBody).getContentId();
        }

        return null;
    }

    public void cancelCommentNotification(Context context, final String contentId) {
        // Removing the entry makes a pending avatar callback for this key show nothing. It also
        // means the next push for this content starts a fresh aggregate with a count of one.
        AggregatedNotification notification = pendingNotifications.remove("NewComment" + ":" + contentId);
        if (notification != null) {
            NotificationManagerCompat.from(context).cancel(notification.getTag(), notification.getId());
        }
    }

    public void cancelLikeNotification(Context context, final String contentId) {
        AggregatedNotification notification = pendingNotifications.remove("NewLike" + ":" + contentId);
        if (notification != null) {
            NotificationManagerCompat.from(context).cancel(notification.getTag(), notification.getId());
        }
    }

    /**
     * Keyed by type and content id, for example "NewLike:" followed by the id. Entries leave the
     * map only through the cancel methods.
     */
    private final ConcurrentHashMap<String, AggregatedNotification> pendingNotifications = new ConcurrentHashMap<>();

    public void showNewFollower(final Context context, NewFollowerPushBody body) {
        final String followerHandle = body.getFollowerUserHandle();

        // skip pushes caused by the user's own actions
        if (followerHandle != null && followerHandle.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        // The follower is saved before the preference check, so it is recorded even when follower
        // notifications are turned off.
        SearchHistory.saveUser(followerHandle, body.getFollowerDisplayName());

        if (SearchHistory.isSaved(followerHandle)) {
            ApiClient.INSTANCE.handleStatus(followerHandle);
        }

        // A missing preference counts as enabled.
        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_follower_pref", true);

        if (!showNotification) {
            // Writing the timestamp while skipping the notification still pushes the next feed
            // check back by three days.
            AppPrefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        // Both outcomes build the notification. On failure, toCircleBitmap substitutes the default
        // avatar.
        AvatarUtils.fetchAvatar(context, followerHandle, avatarSize,
                new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        buildNewFollower(context, followerHandle, bitmap);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        buildNewFollower(context, followerHandle, null);
                    }
                });
    }

    public void showNewComment(final Context context, NewCommentPushBody body) {
        // Here the preference is checked before the self-push test, so a self-caused push with the
        // preference off still writes the timestamp.
        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_comment_pref", true);
        if (!showNotification) {
            AppPrefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        // skip pushes caused by the user's own actions
        String commentHandle = body.getCommenterUserHandle();
        if (commentHandle != null && commentHandle.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        SearchHistory.saveUser(commentHandle, body.getCommenterDisplayName());

        final String key = contentKey(body);
        // putIfAbsent keeps a single aggregate per key. The following get returns whichever one
        // won, and a freshly created instance is discarded if one was already stored.
        pendingNotifications.putIfAbsent(key, new NewCommentNotification());
        final NewCommentNotification notification = ((NewCommentNotification)pendingNotifications.get(key));
        // The body is added before display, so the text and count include this push.
        notification.addBody(body);

        // no need to fetch avatar again if we already have one
        if (notification.getIcon() != null) {
            // Once an icon is stored, later pushes for the same content reuse it without fetching,
            // even if they come from another commenter.
            showAggregate(context, notification);
            return;
        }

        AvatarUtils.fetchAvatar(context, commentHandle, avatarSize,
                new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        Bitmap iconBitmap = toCircleBitmap(context, bitmap);
                        // The aggregate is looked up again by key when the async fetch returns; a
                        // cancel meanwhile removed it, and then nothing is shown.
                        NewCommentNotification notification = (NewCommentNotification)pendingNotifications.get(key);
                        if (notification == null) return;
                        notification.setIcon(iconBitmap);
                        showAggregate(context, notification);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        // On failure the icon stays null, so the notification has no large icon
                        // and the next push for this content tries the fetch again.
                        NewCommentNotification notification = (NewCommentNotification)pendingNotifications.get(key);
                        if (notification == null) return;
                        showAggregate(context, notification);
                    }
                });
    }

    public void showNewLike(final Context context, NewLikePushBody body) {
        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_like_pref", true);
        if (!showNotification) {
            AppPrefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        // skip pushes caused by the user's own actions
        String likeHandle = body.getLikerUserHandle();
        if (likeHandle != null && likeHandle.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        SearchHistory.saveUser(likeHandle, body.getLikerDisplayName());

        final String key = contentKey(body);
        // Follows the same aggregation steps as comments, except that the like aggregate takes its
        // count from the push's total.
        pendingNotifications.putIfAbsent(key, new NewLikeNotification());
        final NewLikeNotification notification = ((NewLikeNotification)pendingNotifications.get(key));
        // This overridden addBody also records the push's like total that getBody displays.
        notification.addBody(body);

        // no need to fetch avatar again if we already have one
        if (notification.getIcon() != null) {
            showAggregate(context, notification);
            return;
        }

        AvatarUtils.fetchAvatar(context, likeHandle, avatarSize,
                new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        Bitmap iconBitmap = toCircleBitmap(context, bitmap);
                        // The aggregate is looked up again by key when the async fetch returns; a
                        // cancel meanwhile removed it, and then nothing is shown.
                        NewLikeNotification notification = (NewLikeNotification)pendingNotifications.get(key);
                        if (notification == null) return;
                        notification.setIcon(iconBitmap);
                        showAggregate(context, notification);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        NewLikeNotification notification = (NewLikeNotification)pendingNotifications.get(key);
                        if (notification == null) return;
                        showAggregate(context, notification);
                    }
                });
    }

    public void showContentMention(final Context context, ContentMentionPushBody body) {
        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_tagged_photo_pref", true);
        if (!showNotification) {
            AppPrefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String mentionHandle = body.getPublisherUserHandle();
        final String contentId = body.getContentId();

        if (mentionHandle != null && mentionHandle.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        // Mentions are not aggregated; each push fetches the avatar and posts its own
        // notification.
        AvatarUtils.fetchAvatar(context, mentionHandle, avatarSize,
                new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        buildPhotoMention(context, mentionHandle, bitmap, contentId);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        buildPhotoMention(context, mentionHandle, null, contentId);
                    }
                });
    }

    private void buildPhotoMention(Context context, final String mentionHandle, Bitmap bitmap,
                                   final String contentId) {
        Intent intent = IntentFactory.singlePhotoIntent(context, contentId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        Bitmap iconBitmap = toCircleBitmap(context, bitmap);

        String mentionHandleFormatted = SearchHistory.formatHandle(mentionHandle);
        // The notification id comes from the mentioner's handle, so a newer mention by the same
        // user replaces the older one. The PendingIntent request code comes from the content id.
        showNotification("PhotoMentionTag",
                mentionHandle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_photo_tagged, mentionHandleFormatted),
                stackBuilder.getPendingIntent(contentId.hashCode(),
                        PendingIntent.FLAG_UPDATE_CURRENT),
                iconBitmap);
    }

    public void showCommentMention(final Context context, final CommentMentionPushBody body) {
        boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("new_mention_comment_pref", true);
        if (!showNotification) {
            AppPrefs.putLong("last_notification_timestamp", System.currentTimeMillis());
            return;
        }

        final String commenterUserHandle = body.getCommenterUserHandle();
        final String contentId = body.getContentId();
        final String commentId = body.getCommentId();
        final String description = body.getComment();

        if (commenterUserHandle != null && commenterUserHandle.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        AvatarUtils.fetchAvatar(context, commenterUserHandle, avatarSize,
                new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                buildCommentMention(context, commenterUserHandle, bitmap, contentId, commentId, description);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                buildCommentMention(context, commenterUserHandle, null, contentId, commentId, description);
            }
        });
    }

    private void buildCommentMention(Context context, final String handle, Bitmap bitmap,
                                     final String contentId, final String commentId, String description) {
        Intent intent = IntentFactory.singlePhotoIntent(context, contentId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        Bitmap iconBitmap = toCircleBitmap(context, bitmap);

        String handleFormatted = SearchHistory.formatHandle(handle);
        // Uses the same id scheme as photo mentions, but under its own tag, so comment mentions
        // and photo mentions do not replace each other.
        showNotification("CommentMentionTag",
                handle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_comment_mention, handleFormatted),
                stackBuilder.getPendingIntent(contentId.hashCode(),
                        PendingIntent.FLAG_UPDATE_CURRENT),
                iconBitmap);
    }

    private void buildNewFollower(Context context, final String followerHandle, Bitmap bitmap) {
        Intent intent = IntentFactory.userProfileIntent(context, followerHandle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        Bitmap iconBitmap = toCircleBitmap(context, bitmap);

        String followerHandleFormatted = SearchHistory.formatHandle(followerHandle);
        // The notification id hashes the raw handle, while the PendingIntent request code hashes
        // the formatted handle.
        showNotification("NewFollowerTag",
                followerHandle.hashCode(),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_new_follower_body, followerHandleFormatted),
                stackBuilder.getPendingIntent(followerHandleFormatted.hashCode(),
                        PendingIntent.FLAG_UPDATE_CURRENT),
                iconBitmap);
    }

    private void postNotification(Notification notification, String tag, int notificationId) {
        // Posting uses the application context, not the caller's, so it does not depend on the
        // service or receiver that started the request.
        Context context = GarvenoApplication.getContext();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(tag,
                notificationId, notification);
        // Every posted notification resets the three-day gate in checkFeedForNewContent.
        AppPrefs.putLong("last_notification_timestamp",
                System.currentTimeMillis());
    }

    /***
     * if at least [unseenFeedThreshold] feed items are unseen, then send a notification
     */

    private final int unseenFeedThreshold = 5;
    /**
     * Set when a feed check starts and cleared when its response or failure arrives. It blocks a
     * second EventBus registration and keeps notifyContentAvailable from acting early.
     */
    private volatile boolean feedCheckPending = false;
    /**
     * Reset to zero at the start of each check and filled by countUnseenBefore.
     */
    private final AtomicInteger unseenFeedCount = new AtomicInteger(0);

    /**
     * Has the alarm fire NotificationAlarmReceiver about once a day. Setting it again replaces the
     * earlier alarm.
     */
    public void scheduleFeedCheck(Context context) {
        // Request code 0 with no flags yields the same PendingIntent for the same receiver intent.
        // This lets AlarmManager treat a repeat call as the same alarm and replace it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationAlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a due alarm fires at the next wake. The
        // first run comes one day after scheduling.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public void checkFeedForNewContent(Context context) {
        // A check already in flight or a logged-out session ends the call. Registering the same
        // subscriber twice would make EventBus throw.
        if (feedCheckPending || !AppSession.INSTANCE.isLoggedIn()) {
            return;
        }

        // should only notify about once every three days
        long lastTimestamp = AppPrefs.getLong("last_notification_timestamp", 0);
        long notificationInterval = System.currentTimeMillis() - lastTimestamp;
        // Three days is 259,200,000 ms. For example, a post two days ago gives an interval of
        // 172,800,000 and the method returns. A missing timestamp defaults to 0, so the first
        // check always proceeds.
        if (notificationInterval < DateUtils.DAY_IN_MILLIS * 3) {
            return;
        }

        feedCheckPending = true;
        unseenFeedCount.set(0);
        // The subscription is registered before the feed load starts, so the response event cannot
        // arrive before there is a subscriber.
        EventBus.getDefault().register(this);

        String utcTime = ApiClient.INSTANCE.formatNow();
        ApiClient.INSTANCE.loadHomeFeed(new GeoRangeRequest(utcTime, 5), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onFeedEventSuccess(HomeFeedAction event) {
        // A response to another load leaves the check pending. The call below then returns early
        // and the subscription stays.
        if (event.isNewContentCheck()) {
            // The count is measured against the last feed photo the user saw, as stored in
            // preferences.
            countUnseenBefore(AppPrefs.getString("last_seen_feed_photo", null),
                    event.getResponse());
            // The flag is cleared only after counting, so notifyContentAvailable sees the final
            // count and is allowed to unregister.
            feedCheckPending = false;
        }

        notifyContentAvailable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onFeedEventFailure(FetchResult event) {
        // Only the new-content check's failure ends the check. Other failures leave it pending.
        if (event.isNewContentCheck()) {
            feedCheckPending = false;
            notifyContentAvailable();
        }
    }

    /**
     * Hits are counted in response order until one matches the last-seen id. For example, a match
     * at index 3 gives 3. If nothing matches, including when the stored id is null, every hit is
     * counted.
     */
    private void countUnseenBefore(String contentId, SearchResponse response) {
        if (response.hits.hit.length > 0) {
            for (SearchHit hit : response.hits.hit) {
                if (Photo.fromResponse(hit).contentId.equals(contentId)) {
                    break;
                } else {
                    unseenFeedCount.incrementAndGet();
                }
            }
        }
    }

    private void notifyContentAvailable() {
        if (feedCheckPending) {
            return;
        }
        // Unregistering here ends the subscription begun in checkFeedForNewContent, so later feed
        // events are no longer delivered.
        EventBus.getDefault().unregister(this);

        // For example, 7 unseen items reach the threshold of 5 and post a notification, while 4
        // unseen items post nothing.
        if (unseenFeedCount.get() >= unseenFeedThreshold) {
            Context context = GarvenoApplication.getContext();
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this
            // activity intent before creating a new one.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    IntentFactory.mainActivityIntent(context),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            showNotification("ContentAvailable",
                    0,  // fixed id, so a newer one replaces the previous one
                    context.getString(R.string.notification_content_available_title),
                    context.getString(R.string.notification_content_available_body),
                    intent, null);
        }
    }

    private void showAggregate(Context context, AggregatedNotification aggregatedNotification) {
        // Each value is read from the aggregate at call time, so a repost shows the latest body,
        // count and icon.
        showNotification(
                aggregatedNotification.getTag(),
                aggregatedNotification.getId(),
                aggregatedNotification.getTitle(context),
                aggregatedNotification.getBody(context),
                aggregatedNotification.getContentIntent(context),
                aggregatedNotification.getIcon());
    }

    /**
     * Builds a notification in the app's common style and posts it.
     */
    private void showNotification(String notificationTag, int notificationId, String contentTitle,
                                  String contentText, PendingIntent contentIntent, Bitmap largeIcon) {
        Context context = GarvenoApplication.getContext();
        // Auto-cancel removes the notification when tapped. The defaults are cleared so that only
        // the explicit vibration pattern and default notification sound apply.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notif_icon)
                .setColor(context.getResources().getColor(R.color.blue_primary))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setVibrate(vibratePattern)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setDefaults(0);

        // Aggregates without a fetched icon and the content-available notification pass null here
        // and get no large icon.
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        postNotification(notificationBuilder.build(), notificationTag, notificationId);
    }

    private Bitmap toCircleBitmap(Context context, Bitmap input) {
        Bitmap result = null;
        // A fetched bitmap is cropped to an avatarSize circle. With null input the default avatar
        // drawable is decoded and returned uncropped.
        if (input != null) {
            result = ImageUtils.toCircleBitmap(avatarSize, input);
        } else {
            // should use default avatar
            result = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_avatar);
        }
        return result;
    }
}
