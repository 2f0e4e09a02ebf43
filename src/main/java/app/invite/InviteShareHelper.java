/*
 * Launches invite and photo shares, preferring a direct WhatsApp intent when AppInfoUtils reports
 * it installed and otherwise a system chooser. It also decides when to offer the app-launch invite
 * dialog. The WhatsApp paths and the older chooser paths track analytics at launch, while on API
 * 22 and up the chooser's callback broadcast to a receiver carries the values. Invite timing lives
 * in AppPrefs as a global last-invite time, an app-launch time and an app-launch counter, which
 * maybeShowAppLaunchInvite checks and updates.
 */
package app.invite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.support.v4.app.ShareCompat;

import com.garveno.client.R;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.Photo;
import com.garveno.client.receivers.GenericInviteReceiver;
import com.garveno.client.receivers.GenericShareReceiver;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.AppInfoUtils;
import com.garveno.client.utils.SdkUtils;

import app.prefs.AppPrefs;
import search.SearchHistory;

public enum InviteShareHelper {

    INSTANCE;

    /**
     * True once more than one hour (3,600,000 ms) has passed since any invite, and true when
     * nothing is stored, since the default 0 makes the gap huge. For example, an invite 30 minutes
     * ago gives 1,800,000, so false.
     */
    private static boolean isAllInviteCooldownOver() {
        long lastInviteTime = getLastAllInviteTime();
        long diff = System.currentTimeMillis() - lastInviteTime;
        return diff > 3600000L;
    }

    /**
     * Checks run in order: invites enabled, fewer than 5 showings, the one-hour global cooldown,
     * then 48 hours (172,800,000 ms) since the recorded app-launch time: the first eligible launch,
     * then each showing.
     */
    private static boolean shouldShowAppLaunchInvite() {
        if (!AppSession.INSTANCE.isInviteEnabled()) {
            return false;
        }
        if (getAppLaunchInviteCount() >= 5) {
            return false;
        }

        if (!isAllInviteCooldownOver()) {
            return false;
        }
        long lastInviteTime = getLastAppLaunchInviteTime();
        if (lastInviteTime <= 0) {
            // No time recorded yet: record it now and show nothing this time
            saveAppLaunchInviteTime(System.currentTimeMillis());
            return false;
        }
        // For example, a launch time stored 47 hours ago gives 169,200,000, below 172,800,000, so
        // no invite; at 48 hours it shows.
        long diff = System.currentTimeMillis() - lastInviteTime;

        return diff >= 172800000L;
    }

    /**
     * Both branches pass the same displayWhen and displayCount on for tracking.
     */
    public void shareInvite(Activity activity, String displayWhen, int displayCount) {
        if (AppInfoUtils.isAppInstalled(AppInfoUtils.ChatApp.WA)) {
            shareViaWhatsApp(activity, displayWhen, displayCount);
        } else {
            shareGeneric(activity, displayWhen, displayCount);
        }
    }

    @TargetApi(22)
    public void shareGeneric(Context context, String displayWhen, int displayCount) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(Intent.ACTION_SEND);
        messageIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.generic_share_text,
                ShortLinkManager.INSTANCE.getShortInviteLink()));
        messageIntent.setType("text/plain");

        // The createChooser overload taking an IntentSender exists from API 22; the system fires
        // that sender when the user picks a target, delivering displayWhen and displayCount to
        // GenericInviteReceiver then. Older versions track straight away, whether or not anything
        // is shared.
        if (SdkUtils.isAtLeastLollipopMr1()) {
            Intent intent = new Intent(context, GenericInviteReceiver.class);
            intent.putExtra("invite_display_when_bundle", displayWhen);
            intent.putExtra("invite_display_count_bundle", displayCount);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class,
            // replacing the extras of any earlier pending invite.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            context.startActivity(Intent.createChooser(messageIntent,
                    context.getResources().getText(R.string.share), pendingIntent.getIntentSender()));
        } else {
            AnalyticsTracker.INSTANCE.trackInviteWithoutHandler(displayWhen, displayCount);
            context.startActivity(Intent.createChooser(messageIntent, context.getResources().getText(R.string.share)));
        }
    }

    public void shareViaWhatsApp(Activity activity, String displayWhen, int displayCount) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareText = activity.getString(R.string.generic_share_text,
                ShortLinkManager.INSTANCE.getShortInviteLink());
        // Tracked before starting the activity, so it counts the launch rather than a completed
        // share.
        AnalyticsTracker.INSTANCE.trackWaInvite(displayWhen, displayCount);
        // setPackage targets the WhatsApp package directly, so no chooser appears.
        activity.startActivity(
                ShareCompat.IntentBuilder.from(activity)
                        .setText(shareText)
                        .setType("text/plain")
                        .getIntent()
                        .setPackage(AppInfoUtils.ChatApp.WA.getPackageName())
                        .setAction(Intent.ACTION_SEND));
    }

    public void sharePhoto(Activity activity, Photo photo, Uri uri) {
        if (AppInfoUtils.isAppInstalled(AppInfoUtils.ChatApp.WA)) {
            sharePhotoViaWhatsApp(activity, photo, uri);
        } else {
            sharePhotoGeneric(activity, photo, uri);
        }
    }

    @TargetApi(22)
    private void sharePhotoGeneric(Context context, Photo photo,
                                   Uri saveUri) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(Intent.ACTION_SEND);
        messageIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shared_image_text,
                SearchHistory.formatHandle(photo.userId),
                ShortLinkManager.INSTANCE.getShortInviteLink()));
        messageIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
        // The read grant lets the chosen app open the content URI of the saved image.
        messageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        messageIntent.setType("image/*");

        if (SdkUtils.isAtLeastLollipopMr1()) {
            Intent intent = new Intent(context, GenericShareReceiver.class);
            // Photo shares identify themselves to GenericShareReceiver only by contentId.
            intent.putExtra("content_key", photo.contentId);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            context.startActivity(Intent.createChooser(messageIntent,
                    context.getResources().getText(R.string.share), pendingIntent.getIntentSender()));
        } else {
            AnalyticsTracker.INSTANCE.trackGenericPhotoShare(photo.contentId);
            context.startActivity(Intent.createChooser(messageIntent, context.getResources().getText(R.string.share)));
        }
    }

    private void sharePhotoViaWhatsApp(Activity activity, Photo photo, Uri imagePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareText = activity.getString(R.string.shared_image_text,
                SearchHistory.formatHandle(photo.userId),
                ShortLinkManager.INSTANCE.getShortInviteLink());
        AnalyticsTracker.INSTANCE.trackWaPhotoShare(photo.contentId);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setText(shareText)
                .setType("image/*")
                .setStream(imagePath)
                .getIntent()
                .setPackage(AppInfoUtils.ChatApp.WA.getPackageName())
                .setAction(Intent.ACTION_SEND);
        // The stream, type and read grant are set again on the built intent so the target app
        // receives the image URI with permission to read it.
        intent.putExtra(Intent.EXTRA_STREAM, imagePath);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Returns a dialog for the caller to show, or null. When it returns a dialog, it bumps the
     * stored counter, passes the result on as displayCount, and stamps both the global and
     * app-launch times. The next launch invite therefore waits at least 48 hours, and any invite
     * one hour.
     */
    public static InviteDialogFragment maybeShowAppLaunchInvite() {
        if (!shouldShowAppLaunchInvite()) {
            return null;
        } else {
            int numTimesShown = takeAppLaunchInviteCount();

            // Update all app invite time, too
            saveAllInviteTime();
            saveAppLaunchInviteTime(System.currentTimeMillis());
            return InviteDialogFragment.newInstance("appLaunch",
                    numTimesShown);
        }
    }

    private static long getLastAllInviteTime() {
        return AppPrefs.getLong("last_invite_all_display_time", 0);
    }

    private static void saveAllInviteTime() {
        AppPrefs.putLong("last_invite_all_display_time", System.currentTimeMillis());
    }

    private static long getLastAppLaunchInviteTime() {
        return AppPrefs.getLong("last_invite_app_launch_display_time", 0);
    }

    private static void saveAppLaunchInviteTime(long time) {
        AppPrefs.putLong("last_invite_app_launch_display_time", time);
    }

    private static int getAppLaunchInviteCount() {
        return AppPrefs.getInt("last_invite_app_launch_display_count", 0);
    }

    private static int takeAppLaunchInviteCount() {
        // AppPrefs.increment is given the count key and 0; its returned value becomes the dialog's
        // displayCount.
        return AppPrefs.increment("last_invite_app_launch_display_count", 0);
    }

}
