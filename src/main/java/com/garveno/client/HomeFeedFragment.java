/*
 * Home feed screen built on RefreshablePhotoListFragment: it loads pages of photos off the main
 * thread, takes results from EventBus, shows empty or error states, and places native ads while
 * the list scrolls. loadPage sets the loading flag and starts a thread; fetchFeed waits for a
 * pending permission request and a location fix, then asks ApiClient for 20 items from feedCursor.
 * The response comes back as a HomeFeedAction on the main thread, where the photos are added, the
 * cursor moves to the last photo's time and the loading flag is cleared so the next page can
 * start. The cursor is static, so every instance shares it.
 */
package com.garveno.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.action.FetchResult;
import app.action.FlagAction;
import app.action.HomeFeedAction;
import app.action.UserIdAction;
import app.api.model.GeoRangeRequest;
import app.network.ApiClient;
import app.prefs.AppPrefs;
import com.facebook.ads.NativeAd;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.LocationUtil;
import ads.AdManager;
import org.joda.time.DateTime;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HomeFeedFragment extends RefreshablePhotoListFragment implements View.OnClickListener {

    /**
     * Set to the current time in onCreate and resetCursor, and moved to the last photo's timestamp
     * after each successful page.
     */
    private static DateTime feedCursor = new DateTime();
    /**
     * Deepest scroll position already sent to analytics; reset with each new view so a recreated
     * list reports again from the top.
     */
    private int lastPosition = 0;

    public HomeFeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        lastPosition = 0;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The first request after creation is built from the current time.
        feedCursor = new DateTime();
        hasFooter = false;
        super.onCreate(savedInstanceState);
        AdManager.INSTANCE.preloadAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventSuccess(HomeFeedAction action) {
        // Responses to the new-content check are dropped before any photos are added.
        if (action.isNewContentCheck()) {
            return;
        }
        addPhotos(action.getResponse());
        if (photos.isEmpty()) {
            showState(
                    getString(R.string.empty_home_feed_title),
                    getString(R.string.empty_home_feed_body),
                    getString(R.string.get_started),
                    this);
        } else {
            // The next fetchFeed builds its cursor from this photo's time, so paging continues
            // from the end of the loaded list.
            Photo item = photos.get(photos.size() - 1);
            if (item != null) {
                feedCursor = new DateTime(item.timestampMillis);
            }
            // remember the last seen entry
            Photo topEntry = photos.get(0);
            if (topEntry != null) {
                // Stored under "last_seen_feed_photo" from the first photo in the list on each
                // successful page.
                AppPrefs.putString("last_seen_feed_photo", topEntry.contentId);
            }
        }
        // More ads are loaded only once more than 4 photos are present: 5 photos trigger it, 4 do
        // not.
        if (photos.size() > 4) {
            AdManager.INSTANCE.loadMoreAds();
        }
        // Clearing the flag lets the compareAndSet in loadPage pass again.
        loading.set(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventFailure(FetchResult action) {
        super.onFeedEventFailure(action);
        // Only this screen's loads change the screen and clear loading; a new-content check's
        // failure leaves both as they are.
        if (!action.isNewContentCheck()) {
            if (FetchResult.Status.EMPTY.equals(action.getStatus())) {
                showState(
                        getString(R.string.empty_home_feed_title),
                        getString(R.string.empty_home_feed_body),
                        getString(R.string.get_started),
                        this);
            } else {
                showLoadingError();
            }
            loading.set(false);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUserFollowEventSuccess(UserIdAction action) {
        // Runs on a background thread, as ThreadMode.ASYNC sets; an empty feed is refreshed so the
        // followed user's photos can appear.
        super.onUserFollowEventSuccess(action);

        if (photoAdapter.getItemCount() == 0) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFriendFinderSuccess(FlagAction action) {
        // Refreshes only when the action reports flagged; otherwise nothing changes.
        if (action.isFlagged()) {
            refresh();
        }
    }

    @Override
    void loadPage(int page) {
        //debounce (only run one loadMore event at a time)
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        // The loading state shows on the main thread before the fetch thread starts.
        showLoading(getString(R.string.feed_loading_title));
        startLoadFeedInBackground();
    }

    private void startLoadFeedInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchFeed();
            }
        }).start();
    }

    /**
     * synchronized keeps two fetches on this fragment from running at once. The loop runs at most
     * 100 times: 100 ms per pass while a permission request is pending, or 50 ms and then a
     * location check, then 50 more ms, so the wait is at most about 10 seconds. A fix counts when
     * either coordinate is non-zero. Exceptions, such as an interrupt, are swallowed and the loop
     * goes on. The request is sent after the loop even if no fix was found.
     */
    private synchronized void fetchFeed() {
        for (int i=0; i<100; i++) {
            try {
                if (GarvenoMainActivity.permissionRequestPending) {
                    Thread.sleep(100);
                    continue;
                }

                Thread.sleep(50);
                if (LocationUtil.getCurrentLatitude() != 0 || LocationUtil.getCurrentLongitude() != 0) {
                    break;
                }

                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        // Pages hold 20 items, starting from the cursor built from feedCursor.
        GeoRangeRequest request = new GeoRangeRequest(ApiClient.INSTANCE.buildCursorParam(feedCursor), 20);
        ApiClient.INSTANCE.loadHomeFeed(request, false);
    }

    @Override
    public void resetCursor() {
        feedCursor = new DateTime();
    }

    @Override
    public void onClick(View view) {
        // The empty state set up in showState gives this button with this fragment as its
        // listener.
        if (view.getId() == R.id.empty_list_button) {
            // Assumes the host activity is GarvenoMainActivity.
            GarvenoMainActivity mainActivity = (GarvenoMainActivity) getActivity();
            mainActivity.openSignIn();
        }
    }

    @Override
    public void onScrolled(int position) {
        super.onScrolled(position);

        // Scroll depth is tracked only at new maxima divisible by 5. For example, position 10,
        // then 12, then 15 sends 10 and 15.
        if (position > lastPosition) {
            if (position % 5 == 0) {
                lastPosition = position;
                AnalyticsTracker.INSTANCE.trackScrollPosition(position, "HomeList");
            }
        }

        if (position > photoAdapter.getAdPosition()
                && photos.size() >= 4) { // try to insert an ad every 8 positions
            // Ad slots fall at positions 2, 10, 18 and so on. An ad is placed only past the last
            // ad and once at least 4 photos are loaded.
            if ((position-2) % 8 == 0) {
                // Posting delays the insert until after this scroll callback, since RecyclerView
                // rejects adapter changes made inside one; a null ad means none is ready and
                // nothing is inserted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeAd ad = AdManager.INSTANCE.getNextAd();
                        if (ad != null) {
                            photoAdapter.insertAd(ad);
                        }
                    }
                });
            }
        }
    }
}
