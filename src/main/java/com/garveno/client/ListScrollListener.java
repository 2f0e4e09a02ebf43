package com.garveno.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Notifies the callbacks when the list comes to rest at the top or leaves it.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private PhotoListCallbacks loadMoreCallback;
    private int scrollState = 0;
    /**
     * Starts true. The first scroll away from the top reports onRejected, and resting at the top
     * without ever leaving it reports nothing.
     */
    private boolean isScrollingDown = true;

    public ListScrollListener(LinearLayoutManager layoutManager, PhotoListCallbacks loadMoreCallback) {
        this.layoutManager = layoutManager;
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int lastTopView = layoutManager.findFirstVisibleItemPosition();
            // "At the top" means idle, with item 0 first visible and its top edge flush with the
            // list.
            if (lastTopView == 0 && recyclerView.getChildAt(lastTopView).getTop() == 0) {
                // scrolling back up to top
                if (!isScrollingDown) {
                    loadMoreCallback.onAccepted();
                }
                isScrollingDown = true;
                return;
            }
        }
        // Any other state, including idle away from the top, counts as having left. onRejected
        // fires only on the first such change.
        if (isScrollingDown) {
            loadMoreCallback.onRejected();
        }
        isScrollingDown = false;
    }
}
