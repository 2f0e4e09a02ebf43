/*
 * A Robolectric check that a freshly built launcher hosts the home feed fragment under the
 * "home_feed" tag and, before any feed arrives, shows the empty view with the loading headline.
 */
package com.garveno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheHomeFeedLoading() {
        GarvenoMainActivity activity = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home_feed") instanceof HomeFeedFragment);
        // No StartApp.settle() runs, so these assertions see the state right after setup, while
        // the feed is still loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_list_empty_view).getVisibility());
        assertEquals(activity.getString(R.string.feed_loading_title),
                ((TextView) activity.findViewById(R.id.empty_list_headline)).getText().toString());
    }
}
