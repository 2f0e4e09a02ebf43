package com.garveno.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Notifies the callbacks when the list comes to rest at the top or leaves it.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private PhotoListCallbacks callbacks;
    private int scrollState = 0;
    /**
     * Starts true. The first scroll away from the top reports onScrolledFromTop, and resting at the
     * top without ever leaving it reports nothing.
     */
    private boolean atTop = true;

    public ListScrollListener(LinearLayoutManager layoutManager, PhotoListCallbacks callbacks) {
        this.layoutManager = layoutManager;
        this.callbacks = callbacks;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollState = newState;
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            // "At the top" means idle, with item 0 first visible and its top edge flush with the
            // list.
            if (firstVisible == 0 && recyclerView.getChildAt(firstVisible).getTop() == 0) {
                // scrolling back up to top
                if (!atTop) {
                    callbacks.onScrolledToTop();
                }
                atTop = true;
                return;
            }
        }
        // Any other state, including idle away from the top, counts as having left.
        // onScrolledFromTop fires only on the first such change.
        if (atTop) {
            callbacks.onScrolledFromTop();
        }
        atTop = false;
    }
}
