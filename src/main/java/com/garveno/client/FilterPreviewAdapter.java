/*
 * Shows a growing list of filter preview bitmaps in a RecyclerView and reports taps by position to
 * a FilterClickListener. addBitmap appends a bitmap and notifies the insertion at the new last
 * index, and each bind sets the bitmap and a click handler on the row's thumbnail.
 */
package com.garveno.client;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FilterPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the listener alive; taps are dropped once it has
     * been collected.
     */
    private final WeakReference<FilterClickListener> listenerRef;

    FilterPreviewAdapter(FilterClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.filter_preview_entry, parent, false);
        return new FilterPreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FilterPreviewViewHolder holder = (FilterPreviewViewHolder)viewHolder;

        // The handler captures the position of this bind; since items are only appended, earlier
        // positions do not shift.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterClickListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        holder.thumbnailView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {

    }

    void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        // Example: with three bitmaps, adding a fourth notifies an insert at index 3.
        notifyItemInserted(bitmaps.size() - 1);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    private final class FilterPreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;

        private FilterPreviewViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail_preview);
        }
    }
}
