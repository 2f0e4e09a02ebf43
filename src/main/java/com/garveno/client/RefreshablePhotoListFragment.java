/*
 * Base for photo lists that page through results, support pull-to-refresh and load more as the
 * user scrolls near the end. A subclass sets hasHeader and hasFooter before onCreate and
 * implements loadPage to start a request. On results it calls addPhotos, which fills the shared
 * photos list, updates the adapter and stops the refresh spinner. onCreateView wires the swipe
 * container, the scroll listener and event bus registration, and onDestroyView undoes them.
 * Further bus handlers keep the like, flag and follow state of shown photos in step with actions
 * taken elsewhere.
 */
package com.garveno.client;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.action.NearbySearchRequest;
import app.action.ContentStatsAction;
import app.action.FetchResult;
import app.action.FlaggedContentAction;
import app.action.UserAction;
import app.action.UserIdAction;
import app.action.UserProfileAction;
import app.action.UserRequest;
import app.api.model.ContentLikeStats;
import app.api.model.FlaggedContent;
import app.api.model.SearchHit;
import app.api.model.SearchHits;
import app.api.model.SearchResponse;
import app.api.model.UserProfile;
import app.api.model.UserSummary;
import app.feed.PhotoFeedAdapter;
import app.feed.PhotoListAdapter;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.Photo;
import search.SearchHistory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RefreshablePhotoListFragment extends BasePhotoListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Swipe to refresh component.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * End less scrolling listener.
     */
    protected EndlessScrollListener endlessScrollListener;

    /**
     * Does the adapter have header?
     */
    protected boolean hasHeader = true;

    /**
     * Does it have footer?
     */
    protected boolean hasFooter = false;

    /**
     * Auto load enabled?
     */
    private volatile boolean autoLoadEnabled = true;

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops bus handlers, which use
        // swipeRefreshLayout, from firing after the field is cleared below.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected; onCreateView sets them
        // again.
        swipeRefreshLayout = null;
        endlessScrollListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout from getLayoutId must hold a SwipeRefreshLayout with this id, or the next
        // line fails.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.photo_swipe_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.uteleport_gradient_light_blue),
                getResources().getColor(R.color.uteleport_gradient_pink), getResources().getColor(R.color.uteleport_gradient_teal),
                getResources().getColor(R.color.uteleport_gradient_blue));
        swipeRefreshLayout.setOnRefreshListener(this);

        // setup end less scrolling
        endlessScrollListener = new EndlessScrollListener((LinearLayoutManager) photoList.getLayoutManager(), 2) {
            @Override
            public void onLoadMore() {
                // Once addPhotos has set reachedEnd after a short page, scrolling stops asking for
                // more pages.
                if (!isLoading() && !reachedEnd) {
                    loadPage(nextOffset);
                }
            }
        };
        // The listener is kept in a field so disableAutoLoad can remove this same instance.
        photoList.addOnScrollListener(endlessScrollListener);

        // register for events
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Turns off scroll-triggered paging for good: it clears the flag so addPhotos no longer brings
     * loading rows back after a refresh, detaches the scroll listener and hides the rows. It needs
     * photoList, so call it after onCreateView.
     */
    public void disableAutoLoad() {
        autoLoadEnabled = false;
        photoList.removeOnScrollListener(endlessScrollListener);
        disableLoadingRows();
    }

    @Override
    public void onRefresh() {
        // Order matters: cursor and paging are reset and the list is cleared before loadPage reads
        // nextOffset. addPhotos, seeing the spinner on, then replaces the adapter contents with
        // only the new page.
        resetCursor();
        resetPaging();
        photos.clear();
        loadPage(nextOffset);
    }

    /**
     * Called when a refresh starts the list over. Subclasses that page by cursor may override.
     */
    public void resetCursor() {
    }

    public void refresh() {
        // Does nothing before onCreateView or after onDestroyView, when the container is null.
        if (swipeRefreshLayout != null) {
            // Posting runs after pending layout work on the main thread, so the spinner shows
            // before onRefresh starts the load.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEventFailure(FetchResult response) {
        // A failure of the new-content check leaves the spinner running.
        if (!response.isNewContentCheck()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * This handler and the next stop the spinner for any failed request of their type without
     * checking which list it was for; subclasses show their own error state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEventFailure(NearbySearchRequest response) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchByPublisherEventFailure(UserRequest response) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoLikeEventSuccess(ContentStatsAction action) {
        ContentLikeStats stats = action.getStats();
        // Applies the new like state and count to the item with this content id in the adapter.
        photoAdapter.updateLike(stats.contentId, stats.liked, stats.likeCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoFlagEventSuccess(FlaggedContentAction action) {
        FlaggedContent flaggedContent = action.getFlaggedContent();
        photoAdapter.updateFlagged(flaggedContent.contentId, flaggedContent.flagged);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(UserIdAction action) {
        // Follow marks the user as followed (true) and unfollow below marks them as not followed
        // (false).
        photoAdapter.refreshUser(action.getUserId(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnfollowEventSuccess(UserAction action) {
        photoAdapter.refreshUser(action.getUserId(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserProfileAction response) {
        // Only the signed-in user's own profile is used. Each followee in it is marked as
        // followed, and users missing from the list keep whatever state they had.
        if (response.getUserId().equals(AppSession.INSTANCE.getUserId())) {
            UserProfile profile = response.getProfile();
            for (UserSummary summary : profile.followeeInfo) {
                photoAdapter.refreshUser(summary.userHandle, true);
            }
        }
    }

    @Override
    public PhotoListAdapter createAdapter() {
        return new PhotoFeedAdapter(getActivity(), this, hasFooter, hasHeader);
    }

    /**
     * Each hit becomes a Photo that is added to the shared photos list and to newPhotos, and its
     * author is saved to search history. An empty reply skips the adapter entirely.
     */
    protected void addPhotos(SearchResponse result) {
        SearchHits hits = result.hits;
        ArrayList<Photo> newPhotos = new ArrayList<>();
        if (hits.hit.length > 0) {
            for (SearchHit hit : hits.hit) {
                Photo photo = Photo.fromResponse(hit);
                newPhotos.add(photo);

                photos.add(photo);

                SearchHistory.saveUser(photo.userId, photo.displayName);
            }

            // The spinner is on during a refresh. onRefresh cleared photos first, so the full list
            // handed over holds just this page; otherwise only the new items are appended.
            if (swipeRefreshLayout.isRefreshing()) {
                photoAdapter.replacePhotos(photos, true);
                if (autoLoadEnabled) {
                    // Loading rows return after a refresh only while auto load is still on, so a
                    // list that called disableAutoLoad stays without them.
                    enableLoadingRows();
                }
            } else {
                photoAdapter.appendPhotos(newPhotos);
            }
        }

        // a short page marks the end of the list
        if (hits.hit.length < 20) {
            // With a page size of 20, a reply of 7 hits lands here and ends paging, while a reply
            // of 20 leaves it open for the next scroll.
            reachedEnd = true;
            disableLoadingRows();
        }
        // The spinner stops in every case, including an empty reply.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feature_fragment;
    }

    /**
     * onRefresh and the scroll listener both call this with an item offset. The subclasses shown
     * guard it with the loading flag, so overlapping calls are dropped.
     */
    @Override
    abstract void loadPage(int page);
}
