/*
 * Robolectric tests of the launcher's invite dialog and of the invite link shown in settings and
 * in photo shares. Each call to launchAfterHours moves the shadowed system clock forward and then
 * builds a fresh GarvenoMainActivity, so a test is a series of launches spaced in hours. Whether a
 * launch shows the dialog depends on the session in AppSession and on how often and how long ago
 * the dialog was last shown. The click, shared and choose helpers drive the dialog and the system
 * chooser, and AnalyticsTest counts show which invite event each share logged. signIn must come
 * before the launches that should count toward the schedule.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.garveno.client.global.AppSession;
import com.garveno.client.global.Photo;
import com.garveno.client.global.PhotoDraft;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.invite.InviteShareHelper;

/**
 * Issue 11, jobs 1 and 2: the launcher's invite dialog and the invite link in settings and shares.
 */
@RunWith(RobolectricTestRunner.class)
// The invite's gaps are read from System.currentTimeMillis(); instrumenting app.invite lets the host's clock
// (ShadowSystemClock) stand for the hours that pass between launches.
@Config(instrumentedPackages = "app.invite")
public class InviteTest {

    /**
     * The link that every invite text, the settings screen and photo shares are expected to carry.
     */
    private static final String LINK = "http://invite.example/dl/a";

    @Before
    public void setUp() throws Exception {
        StartApp.server();
    }

    /** Waits the given hours, starts the launcher and returns its invite dialog, or null. */
    private static AlertDialog launchAfterHours(int hours) throws InterruptedException {
        // The clock moves before the activity is built, so its launch sees the later time; 0 hours
        // relaunches at the same instant as the launch before.
        ShadowSystemClock.advanceBy(Duration.ofHours(hours));
        GarvenoMainActivity activity = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        // Lets pending work finish, so the dialog fragment, if any, is already added when it is
        // looked up by tag.
        StartApp.settle();
        android.support.v4.app.DialogFragment invite = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("app_launch_invite");
        // A missing fragment means this launch showed no dialog.
        return invite == null ? null : (AlertDialog) invite.getDialog();
    }

    private static void signIn() {
        AppSession.INSTANCE.setAuthToken("alice");
        AppSession.INSTANCE.setUserId("alice");
    }

    /** Clicks a dialog button and returns the share the click started, or null. */
    private static Intent click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Waits for the click's work, so a share it starts is already recorded.
        StartApp.settle();
        return shared(dialog.getOwnerActivity());
    }

    /** The share (to an app, or the chooser) that the activity started last, or null. */
    private static Intent shared(Activity activity) {
        Intent share = null;
        // Drains every started activity, so a later call sees only new starts; the last send or
        // chooser intent among them wins, and any other start is dropped.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(next.getAction()) || Intent.ACTION_CHOOSER.equals(next.getAction())) {
                share = next;
            }
        }
        return share;
    }

    /** Plays the chooser: the user picks a target in the given package. */
    private static void choose(Intent chooser, String pkg) throws Exception {
        // The chooser carries an IntentSender for its result; sending it with
        // EXTRA_CHOSEN_COMPONENT does what the system does once a target is picked, and only that
        // component's package is checked later.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        sender.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(pkg, pkg + ".Share")), null, null);
        StartApp.settle();
    }

    @Test
    public void launcherShowsTheInviteAtMostFiveTimesWithItsGaps() throws Exception {
        // While signed out, not even a 100-hour gap brings the dialog.
        assertNull("signed out", launchAfterHours(100));
        signIn();
        assertNull("first launch only starts the 48 h wait", launchAfterHours(1));
        assertNull(launchAfterHours(47));
        // 47 hours after the first signed-in launch is still too early; 49 hours after it, the
        // first dialog shows.
        AlertDialog dialog = launchAfterHours(2);
        assertTrue(dialog.isShowing());
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Counts both invite events before the click, so the next assertion proves that No thanks
        // logs neither.
        int invites = AnalyticsTest.count("WAInviteEvent") + AnalyticsTest.count("GenericInviteEvent");
        assertNull("no thanks does nothing", click(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(invites, AnalyticsTest.count("WAInviteEvent") + AnalyticsTest.count("GenericInviteEvent"));
        // A relaunch at the same instant as a display shows nothing.
        assertNull("1 h gap", launchAfterHours(0));
        // Displays two to five each need 48 hours since the last one: after 47 hours nothing
        // shows, and one hour more shows the dialog.
        for (int shown = 2; shown <= 5; shown++) {
            assertNull("48 h gap", launchAfterHours(47));
            assertNotNull("showing " + shown, launchAfterHours(1));
        }
        // After five displays, even a 48-hour gap shows nothing.
        assertNull("at most 5", launchAfterHours(48));
    }

    @Test
    public void okSharesTheLinkThroughTheChooserOrToWhatsApp() throws Exception {
        signIn();
        // The first signed-in launch only starts the wait; the launch 49 hours later shows the
        // dialog.
        launchAfterHours(1);
        // With no matching package installed, OK opens the system chooser around a send intent.
        Intent chooser = click(launchAfterHours(49), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and share photos with me: " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The picked target goes into a GenericInviteEvent, together with where the invite came
        // from and that it was the first display.
        choose(chooser, "org.telegram.messenger");
        JSONObject event = AnalyticsTest.last("GenericInviteEvent");
        assertEquals("org.telegram.messenger", event.getString("ChosenHandler"));
        assertEquals("appLaunch", event.getString("When"));
        assertEquals(1, event.getInt("DisplayCount"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package with this name is installed, OK skips the chooser, sends straight to that
        // package and logs a WAInviteEvent for the second display.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        send = click(launchAfterHours(48), DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come and share photos with me: " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        event = AnalyticsTest.last("WAInviteEvent");
        assertEquals("appLaunch", event.getString("When"));
        assertEquals(2, event.getInt("DisplayCount"));
    }

    @Test
    public void settingsAndPhotoSharesShowTheShortLink() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StartApp.settle();
        // StartApp.screen renders each text view's text in quotes, so this checks that some view
        // shows exactly the link.
        assertTrue(StartApp.screen(settings), StartApp.screen(settings).contains("\"" + LINK + "\""));

        Uri image = Uri.parse("content://photos/p1.jpg");
        Photo photo = Photo.fromDraft(new PhotoDraft(image, "gallery", "Sunset"));
        photo.userId = "bob";
        // Shares a photo by another user; the text of the send intent inside the chooser must end
        // with the link.
        InviteShareHelper.INSTANCE.sharePhoto(settings, photo, image);
        String text = ((Intent) shared(settings).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("See more: " + LINK));
    }
}
