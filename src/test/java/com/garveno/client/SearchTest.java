/*
 * Checks the search screens against the fake PhotoService: a query typed into the main toolbar's
 * SearchView, a tapped hashtag, and a single photo opened by its id. seed signs in as "me", adds
 * the users "me" and "ann", and places the device about a kilometre from where add puts every
 * photo. Helpers open a screen, call StartApp.settle(), and read list rows or the empty-state
 * headline back for the assertions.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garveno.client.global.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.IntentFactory;
import server.PhotoService;

/**
 * Search from the launcher's search box and from a #hashtag, and one photo opened from a notification's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void seed() throws Exception {
        StartApp.server();
        PhotoService.reset();
        PhotoService.addUser("me", "Me");
        PhotoService.addUser("ann", "Ann");
        AppSession.INSTANCE.setAuthToken("me");
        AppSession.INSTANCE.setUserId("me");
        StartApp.locate(48.85, 2.35);
    }

    private static String add(String description, int minute) {
        // Each photo is ann's, at the same spot, dated minute minutes after a fixed base, so a
        // larger minute means a newer photo: minute 2 gives 1500000120000.
        return PhotoService.addPhoto("ann", description, 48.86, 2.35, new byte[] {1}, 1500000000000L + minute * 60000L);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume, and settle follows before
        // the caller reads any views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.photo_list);
    }

    private static String description(Activity activity, int position) throws Exception {
        // StartApp.row supplies the row view at position, and the description is read from that
        // row.
        return ((TextView) StartApp.row(list(activity), position).findViewById(R.id.photo_info_description)).getText().toString();
    }

    private static String headline(Activity activity) {
        return ((TextView) activity.findViewById(R.id.empty_list_headline)).getText().toString();
    }

    @Test
    public void theLauncherSearchShowsMatchingPhotosPageAfterPageAndNoMatchShowsTheEmptyState() throws Exception {
        // 25 matches, minutes 0 to 24, plus one "cake" photo that must not match.
        for (int i = 0; i < 25; i++) {
            add("fresh bread " + i, i);
        }
        add("cake", 30);
        GarvenoMainActivity main = open(GarvenoMainActivity.class, null);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        box.setQuery(" Bread ", true);
        // Analytics logs the query trimmed and lower-cased, while the results title below keeps it
        // as typed.
        assertEquals("bread", AnalyticsTest.last("TypedSearch").getString("SearchQuery"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchResultsActivity results = open(SearchResultsActivity.class, intent);
        assertEquals(" Bread ", ((Toolbar) results.findViewById(R.id.search_toolbar)).getTitle().toString());
        RecyclerView list = list(results);
        // The first page holds the 20 newest matches, newest first.
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // and the loading row
        assertEquals("fresh bread 24", description(results, 0));

        // Scrolling to the loading row fetches the last five; a count of exactly 25 shows the
        // loading row is gone once nothing more is left.
        list.scrollToPosition(20);
        StartApp.settle();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("fresh bread 0", description(results, 24));

        box.setQuery("pizza", true);
        // Each submit starts a new results screen, taken from the main screen's next started
        // activity.
        results = open(SearchResultsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(0, list(results).getAdapter().getItemCount());
        assertEquals(results.getString(R.string.search_publisher_empty_title), headline(results));
    }

    @Test
    public void aHashtagSearchesForTheTagOnly() throws Exception {
        // Only two descriptions carry "#bread"; this one has the word but not the tag, and must
        // not match.
        add("a loaf of bread", 1);
        String tagged = add("warm #bread", 2);
        add("more #bread today", 3);
        SinglePhotoActivity photo = open(SinglePhotoActivity.class,
                IntentFactory.singlePhotoIntent(RuntimeEnvironment.getApplication(), tagged));
        photo.onHashtagClicked("bread");

        SearchResultsActivity results = open(SearchResultsActivity.class, shadowOf(photo).getNextStartedActivity());
        assertEquals("#bread", ((Toolbar) results.findViewById(R.id.search_toolbar)).getTitle().toString());
        assertEquals(2, list(results).getAdapter().getItemCount());
        // Newest first: minute 3 comes before minute 2.
        assertEquals("more #bread today", description(results, 0));
        assertEquals("warm #bread", description(results, 1));

        // Without a query there is nothing to search.
        Activity none = open(SearchResultsActivity.class, new Intent(Intent.ACTION_SEARCH));
        assertTrue(none.isFinishing());
    }

    @Test
    public void aNotificationsIntentShowsThatPhotoAndAnUnknownIdShowsTheFailure() throws Exception {
        // An older photo is added so the screen has a photo it must leave out.
        add("first", 1);
        String second = add("second", 2);
        SinglePhotoActivity photo = open(SinglePhotoActivity.class,
                IntentFactory.singlePhotoIntent(RuntimeEnvironment.getApplication(), second));
        assertEquals(1, list(photo).getAdapter().getItemCount());
        assertEquals("second", description(photo, 0));

        // An id with no photo behind it gives an empty list and the error headline.
        photo = open(SinglePhotoActivity.class, IntentFactory.singlePhotoIntent(RuntimeEnvironment.getApplication(), "p404"));
        assertEquals(0, list(photo).getAdapter().getItemCount());
        assertEquals(photo.getString(R.string.whoops), headline(photo));
    }
}
