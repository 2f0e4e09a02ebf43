/*
 * Opens two screens from the launcher's toolbar menu under Robolectric and checks what each shows
 * and does. Each test builds the launcher, picks a menu item through pickMenuItem and builds the
 * next activity from the intent it captured. The settings test reads preference summaries, taps
 * list rows through tapPreference, and checks the clipboard, the toast, the stored switch value
 * and that NotificationDispatcher then posts nothing. The intro test checks the queued analytics
 * event, the web page URL and the loading dialog. It also checks the terms link, what a finished
 * page load does, and that a screen destroyed mid-load dismisses its dialog.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garveno.client.notifications.NotificationDispatcher;
import com.google.gson.Gson;
import com.uteleport.wire.push.NewLikePushBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import analytics.Tracker;
import app.invite.ShortLinkManager;

/**
 * Settings and the business directory intro, both opened from the launcher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsIntroTest {

    @Before
    public void startServer() throws Exception {
        // Each test starts the server again and points garveno.api.url at it, before any activity
        // is built.
        StartApp.server();
    }

    /** Picks a launcher menu item as a tap on it would, and returns the screen it starts. */
    static Intent pickMenuItem(AppCompatActivity launcher, int itemId) {
        // The cast needs main_toolbar to be a Toolbar, since its menu holds the items.
        Toolbar toolbar = (Toolbar) launcher.findViewById(R.id.main_toolbar);
        // performIdentifierAction returns true only when an item with this id exists and was
        // handled, so a missing or unhandled item fails here rather than later.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        // getNextStartedActivity returns the queued start intent and consumes it, or null when the
        // tap started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheVersionCopyTheInviteLinkAndSwitchNotificationsOff() throws Exception {
        // setup() takes the launcher through create, start and resume, so the toolbar menu is
        // inflated before it is picked from.
        GarvenoMainActivity launcher = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        Intent intent = pickMenuItem(launcher, R.id.settings);
        // Passing the captured intent means SettingsActivity receives exactly what the menu action
        // sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Waits for the looper and any network calls, so the summaries read below are final.
        StartApp.settle();
        // The framework FragmentManager is used, and the fragment is looked up at
        // android.R.id.content, where SettingsActivity places it as the whole screen.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The link is read after settling, so it is the same value the fragment put into the
        // summary.
        String link = ShortLinkManager.INSTANCE.getShortInviteLink();

        assertEquals("1.0", fragment.findPreference("about_version_pref").getSummary());
        assertEquals(link, fragment.findPreference("share_link_pref").getSummary());

        // A PreferenceFragment shows its preferences in a ListView with the id android.R.id.list,
        // so rows are tapped there.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        tapPreference(list, fragment.findPreference("share_link_pref"));
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(settings.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // The like switch turned off: the dispatcher then shows no like notification.
        tapPreference(list, fragment.findPreference("new_like_pref"));
        // The default passed is true, so this passes only if the tap actually stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("new_like_pref", true));
        // Parsing "{}" yields a push body whose fields all hold their defaults, which is enough to
        // reach the switch check.
        NotificationDispatcher.INSTANCE.showNewLike(settings, new Gson().fromJson("{}", NewLikePushBody.class));
        // Settling lets any work the dispatcher posts to the looper run before the count is taken.
        StartApp.settle();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow's size() counts the notifications posted so far; zero means the disabled
        // switch suppressed the like notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Finds the row whose adapter item is this very preference (matched by identity, not by key)
     * and clicks it as a tap would.
     */
    private static void tapPreference(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getView builds a fresh row for position i, because performItemClick needs a view
                // together with the position and item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // A preference absent from the adapter fails the test with its key instead of passing
        // silently.
        throw new AssertionError("not listed: " + preference.getKey());
    }

    @Test
    public void introShowsThePitchItsTermsLinkAndDoneCloses() throws Exception {
        GarvenoMainActivity launcher = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        // Picking the menu item both queues an analytics event and returns the intent for the
        // intro screen.
        Intent intent = pickMenuItem(launcher, R.id.business_pitch);
        Tracker tracker = Tracker.getInstance(launcher, "YOUR_ANALYTICS_TOKEN");
        // Reads the event field of the last queued event, so it must be the one this menu pick
        // queued.
        assertEquals("BusinessPitch",
                tracker.getQueuedEvents().get(tracker.getQueuedEvents().size() - 1).getString("event"));

        DesiDirIntroActivity intro = Robolectric.buildActivity(DesiDirIntroActivity.class, intent).setup().get();
        // The cast needs pitch_view to be a WebView, because its shadow records what was loaded.
        WebView page = (WebView) intro.findViewById(R.id.pitch_view);
        assertEquals("https://content.example/intro/intro.html", shadowOf(page).getLastLoadedUrl());
        // A dialog is showing while the page has not finished loading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the terms link should start an ACTION_VIEW intent whose data is the terms URL
        // resource.
        intro.findViewById(R.id.setup_welcome_tos_link).performClick();
        Intent terms = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(intro.getString(R.string.terms_of_service_url), terms.getDataString());

        // The host's browser finishes the page: the done button replaces the link and closes the screen.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // After onPageFinished the loading dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, intro.findViewById(R.id.setup_welcome_tos_link).getVisibility());
        // The done button finishes the activity; isFinishing turns true as soon as finish() is
        // called.
        intro.findViewById(R.id.setup_done).performClick();
        assertTrue(intro.isFinishing());
        // Left while the page still loads, the screen takes its dialog with it.
        Robolectric.buildActivity(DesiDirIntroActivity.class, intent).setup().destroy();
        // getLatestDialog now returns the new screen's dialog; it must be gone after destroy, even
        // though its page never finished loading.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
