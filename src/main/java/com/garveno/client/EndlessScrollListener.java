/*
 * Calls onLoadMore from onScrolled when the list nears its end, using the LinearLayoutManager and
 * threshold given to the constructor; subclasses supply what loading more means.
 */
package com.garveno.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final int visibleThreshold;
    int firstVisiblePosition;
    int visibleItemCount;
    int totalItemCount;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        // Example: 20 items, 5 attached children, first visible position 12 and threshold 3 give
        // 15 <= 15, so onLoadMore runs; it fires on every scroll event while the condition holds.
        int itemsLeft = totalItemCount - visibleItemCount;
        int lastVisiblePos = firstVisiblePosition + visibleThreshold;
        if (itemsLeft <= lastVisiblePos) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
