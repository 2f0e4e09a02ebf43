package com.garveno.client;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical list that keeps one row selected: the row whose centre lies nearest to a line
 * snapOffsetPx below the top of the list.
 */
public class SingleVRViewLinearLayoutManager extends LinearLayoutManager {

    private final int snapOffsetPx;
    private final PositionListener listener;

    public SingleVRViewLinearLayoutManager(Context context, int snapOffsetPx, PositionListener listener) {
        super(context, VERTICAL, false);
        this.snapOffsetPx = snapOffsetPx;
        this.listener = listener;
    }

    /**
     * Selects the row nearest to the snap line and reports it when it differs from the current one.
     */
    public void snapToCenter() {
        int selected = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((getDecoratedTop(child) + getDecoratedBottom(child)) / 2 - snapOffsetPx);
            if (distance < bestDistance) {
                bestDistance = distance;
                selected = getPosition(child);
            }
        }
        if (selected != RecyclerView.NO_POSITION && selected != listener.getCurrentPosition()) {
            listener.onPositionSelected(selected);
        }
    }

    public interface PositionListener {
        void onPositionSelected(int position);

        int getCurrentPosition();
    }
}
