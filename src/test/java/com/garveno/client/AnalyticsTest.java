/*
 * Runs the app under Robolectric and checks the analytics events it queues and the properties
 * those events carry. setUp starts the server helper and empties the photo store before each test.
 * events, last and count read the tracker's queue, which outlives a single test, so each test
 * takes a count before acting and compares after. launch gives the location, then builds and
 * settles the main activity, and that launch fires the start-up, usage and API failure events.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.EditText;

import com.garveno.client.global.AppSession;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import analytics.Tracker;
import app.support.IntentFactory;
import server.PhotoService;

/**
 * Issue 11, job 3: what AnalyticsTracker sends reaches the analytics stand-in with its properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StartApp.server();
        PhotoService.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The events tracked so far in this process (the stand-in keeps them across tests). */
    static List<JSONObject> events() {
        return Tracker.getInstance(null, "YOUR_ANALYTICS_TOKEN").getQueuedEvents();
    }

    /** The properties of the last event of that name. */
    static JSONObject last(String name) {
        List<JSONObject> events = events();
        // Walks from the end so the newest event of that name wins. An event without an "event"
        // key compares against optString's empty default and never matches. A missing name fails
        // the test instead of returning null.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).optString("event"))) {
                return events.get(i).optJSONObject("properties");
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Counts over the whole queue, including events left by earlier tests, which is why callers
     * compare against a count taken before they act.
     */
    static int count(String name) {
        int count = 0;
        for (JSONObject event : events()) {
            if (name.equals(event.optString("event"))) {
                count++;
            }
        }
        return count;
    }

    private static void launch() throws InterruptedException {
        StartApp.locate(1, 2);
        Robolectric.buildActivity(GarvenoMainActivity.class).setup();
        StartApp.settle();
    }

    /**
     * Registers a package with the shadow package manager so the app sees it as installed. The
     * first test uses this before launch to shape FIComp.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void firstRunSendsStartUpPropertiesAndFreshInstallWithTheReferrer() throws Exception {
        // Read before any launch in this test, so DaysUsed is still 0 here.
        JSONObject startUp = Tracker.getInstance(app, "YOUR_ANALYTICS_TOKEN").getSuperProperties();
        assertEquals("1.0", startUp.getString("UTeleportPublisher"));
        assertEquals("version_stable", startUp.getString("TestVersion"));
        assertEquals(0, startUp.getInt("DaysUsed"));
        assertEquals("LTR", startUp.getString("LangDirection"));

        // The first broadcast carries no referrer extra. The second carries an encoded one whose
        // parts the asserts below expect as separate properties: utm_source "ads" and gclid "42",
        // with no key for the valueless "stray" part.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dads%26gclid%3D42%26stray"));
        StartApp.settle();
        install("com.whatsapp");
        install("com.skype.raider");
        // Taken after the broadcasts and installs but before the first launch, so the final check
        // shows that a second launch adds no further FreshInstall.
        int installs = count("FreshInstall");
        launch();

        JSONObject fresh = last("FreshInstall");
        assertEquals("ads", fresh.getString("utm_source"));
        assertEquals("42", fresh.getString("gclid"));
        assertFalse(fresh.has("stray"));
        assertEquals("AdWords", fresh.getString("ClickFrom"));
        // The two packages installed above appear as "wa,sk,", in install order and with a
        // trailing comma.
        assertEquals("wa,sk,", fresh.getString("FIComp"));
        assertTrue(fresh.getBoolean("GoogleAd"));
        assertFalse(fresh.getBoolean("ShortLink"));
        launch();
        assertEquals("once only", installs + 1, count("FreshInstall"));
    }

    @Test
    public void usageEventGoesOutOnceADay() throws Exception {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // Counted before this test's first launch so the same-day check is relative to it.
        int daily = count("SuperProperty");
        launch();
        JSONObject first = last("SuperProperty");
        assertEquals("New", first.getString("UserType"));
        assertEquals(1, first.getInt("DaysUsed"));
        assertEquals("New", first.getString("Metal"));
        launch();
        // A second launch on the same day adds nothing, so this test has produced exactly one
        // SuperProperty so far.
        assertEquals("same day", daily + 1, count("SuperProperty"));

        // The next day: the app's record of its last day of use is a day behind.
        int today = PreferenceManager.getDefaultSharedPreferences(app).getInt("LastDayOfUse", -1);
        // commit writes synchronously, so the next launch reads the shifted day.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("LastDayOfUse", today - 1).commit();
        launch();
        JSONObject next = last("SuperProperty");
        assertEquals("Returning", next.getString("UserType"));
        assertEquals(2, next.getInt("DaysUsed"));
        assertEquals(0, next.getInt("RegCount"));
        // After the next-day launch, the last Firebase event must be DailyActive, with Metal now
        // "Returning" instead of "New".
        List<Pair<String, Bundle>> logged = firebase.getLoggedEvents();
        Pair<String, Bundle> dailyActive = logged.get(logged.size() - 1);
        assertEquals("DailyActive", dailyActive.first);
        assertEquals("Returning", dailyActive.second.getString("Metal"));
    }

    @Test
    public void theOtherJobsEventsArriveWithTheirProperties() throws Exception {
        int failures = count("ApiFailure");
        launch();
        // Launching with nothing published makes the feed call come back 404, which is recorded as
        // one ApiFailure for /pubsubGetFeed.
        assertEquals("the empty feed", failures + 1, count("ApiFailure"));
        JSONObject failure = last("ApiFailure");
        assertEquals("/pubsubGetFeed", failure.getString("Endpoint"));
        assertEquals(404, failure.getInt("ResultCode"));

        PhotoService.addUser("alice", "Alice");
        String contentId = PhotoService.addPhoto("alice", "Sunset", 1, 2, new byte[] {1}, 1000);
        // Signs in as the seeded user so the comment post is accepted.
        AppSession.INSTANCE.setAuthToken("alice");
        AppSession.INSTANCE.setUserId("alice");
        PhotoCommentsActivity comments = Robolectric.buildActivity(PhotoCommentsActivity.class,
                IntentFactory.photoCommentsIntent(app, contentId)).setup().get();
        StartApp.settle();
        // Counted after the comments screen settles so only the tapped send is measured.
        int posted = count("CommentPosted");
        ((EditText) comments.findViewById(R.id.comment_input_edit_text)).setText("Nice");
        comments.findViewById(R.id.comment_send_button).performClick();
        StartApp.settle();
        assertEquals(posted + 1, count("CommentPosted"));
        assertEquals(contentId, last("CommentPosted").getString("ContentID"));
        assertEquals(1, Tracker.getInstance(app, "YOUR_ANALYTICS_TOKEN").getSuperProperties().getInt("CommentsCount"));
    }
}
