/*
 * Shows a grid of image thumbnails for a GalleryFragment and keeps a single selection, stored as a
 * URI. Items arrive through addItems, which appends them, reports the insert and then updates the
 * fragment's empty or content state; clearItems removes them all. A tap or selectFirst sets the
 * selected URI, passes the item to fragment.onItemSelected and redraws rows so the checkmark
 * follows the selection. Each cell is a square a quarter of the screen width across, with a
 * center-cropped thumbnail loaded through Fresco.
 */
package com.garveno.client;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.global.HalfScaleCenterType;
import com.garveno.client.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GalleryFragment fragment;
    /**
     * List order is the adapter position order.
     */
    private ArrayList<GalleryItem> items = new ArrayList<>();
    /**
     * Null means nothing is selected; since matching is by URI, every item sharing the selected
     * URI shows a checkmark.
     */
    private Uri selectedUri = null;

    public GalleryAdapter(GalleryFragment parent) {
        this.fragment = parent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.composer_gallery_entry, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
        final GalleryItem item = items.get(position);
        // Thumbnails are decoded at about 256 by 256 through ResizeOptions, not at full
        // resolution.
        int size = 256;

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(item.uri)
                .setResizeOptions(new ResizeOptions(size, size))
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Passing the recycled row's controller lets Fresco reuse it instead of building a new one
        // for each bind.
        builder.setOldController(holder.thumb.getController());
        builder.setImageRequest(request);

        AbstractDraweeController controller = builder.build();
        holder.thumb.setController(controller);

        // item.uri must not be null; a null selectedUri makes equals return false, so no checkmark
        // shows.
        if (item.uri.equals(selectedUri)) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before selectedUri changes, so it finds the rows of the old selection; when
                // they rebind, the new URI no longer matches and their checkmarks hide.
                for (int i=0; i<items.size(); i++) {
                    if (items.get(i).uri.equals(selectedUri)) {
                        notifyItemChanged(i);
                    }
                }
                selectedUri = item.uri;
                fragment.onItemSelected(item);
                // position is the one captured at bind time, so this redraws the tapped row with
                // its checkmark.
                notifyItemChanged(position);
            }
        });
    }

    public void addItems(Collection<GalleryItem> newItems) {
        // The old size is where the new items start: 8 items plus 4 new ones report an insert of 4
        // at position 8, covering 8 to 11.
        int insertPos = getItemCount();
        items.addAll(newItems);

        notifyItemRangeInserted(insertPos, newItems.size());

        // Runs after every add, so adding an empty collection to an empty list still shows the
        // empty state.
        updateEmptyState();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateEmptyState() {
        if (getItemCount() > 0) {
            fragment.showContent();
        } else {
            fragment.showEmptyState();
        }
    }

    /**
     * Does nothing on an empty list, so the fragment gets no selection then; otherwise only row 0
     * is redrawn.
     */
    public void selectFirst() {
        if (items.isEmpty()) {
            return;
        }
        GalleryItem item = items.get(0);
        selectedUri = item.uri;
        fragment.onItemSelected(item);
        notifyItemChanged(0);
    }

    /**
     * Leaves selectedUri as it is, so an item added later with the same URI shows as selected.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    protected final static class GalleryItem {
        protected Uri uri;

        GalleryItem(Uri uri) {
            this.uri = uri;
        }
    }

    final class GalleryViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public SimpleDraweeView thumb;
        public View checkmark;

        GalleryViewHolder(View view) {
            super(view);
            itemView = view;

            // Built for each holder: the image is center-cropped to fill the cell, and the
            // placeholder is scaled by HalfScaleCenterType.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(fragment.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setPlaceholderImage(R.drawable.placeholder)
                    .setPlaceholderImageScaleType(new HalfScaleCenterType())
                    .build();

            thumb = (SimpleDraweeView) itemView.findViewById(R.id.gallery_entry_thumb);
            thumb.setHierarchy(hierarchy);

            checkmark = itemView.findViewById(R.id.selector_checkmark);

            // The cast holds because inflating with the RecyclerView as parent gives the row
            // RecyclerView layout params. Width and height are both a quarter of the screen width,
            // so a 1080-pixel-wide screen gives 270 by 270 cells.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = Math.round(ScreenUtils.getScreenWidth() / 4);
            // Needed so the new size takes effect.
            itemView.requestLayout();
        }
    }
}
