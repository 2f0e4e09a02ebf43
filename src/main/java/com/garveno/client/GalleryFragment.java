/*
 * Builds the grid, then loadImages queries image ids sorted by DATE_ADDED descending on a
 * TaskExecutor thread and posts the list to the main thread, where the adapter receives the items
 * and selects the first. onItemSelected stores the chosen Uri and enables the next button, and
 * openUpload passes that Uri with the source label "Gallery" to PhotoUploadActivity through the
 * host activity. showContent and showEmptyState swap visibility between the grid and the empty
 * view.
 */
package com.garveno.client;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import app.support.TaskExecutor;
import com.garveno.client.utils.AnalyticsTracker;
import fragment.BaseFragment;

/**
 * Lists the device's images, newest first, in a grid of four columns, the first one selected. The
 * next button hands the chosen image to PhotoUploadActivity.
 */
public final class GalleryFragment extends BaseFragment {
    private GalleryAdapter adapter;
    private RecyclerView galleryList;
    private View emptyView;
    private Button nextButton;
    /**
     * onCreateView does not reset this, so a recreated view keeps the earlier choice and its
     * enabled button.
     */
    private Uri chosenUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.composer_gallery, container, false);
        galleryList = (RecyclerView) view.findViewById(R.id.gallery_list);
        emptyView = view.findViewById(R.id.gallery_empty_view);
        nextButton = (Button) view.findViewById(R.id.gallery_next_button);
        // The button stays disabled until onItemSelected has set chosenUri, so openUpload is
        // reached only after a choice.
        nextButton.setEnabled(chosenUri != null);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpload();
            }
        });

        adapter = new GalleryAdapter(this);
        galleryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        galleryList.setAdapter(adapter);
        // The background task captures the application context, so the query does not depend on
        // the fragment staying attached.
        loadImages(getContext().getApplicationContext());
        AnalyticsTracker.INSTANCE.trackPhotoGalleryStarted();
        return view;
    }

    /**
     * Queries MediaStore off the main thread and adds the results on it.
     */
    private void loadImages(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GalleryAdapter.GalleryItem> items = new ArrayList<>();
                // Only _ID is read; each row's id is appended to EXTERNAL_CONTENT_URI, e.g. id 42
                // becomes that Uri followed by "/42".
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                // A null cursor still leads to posting an empty list.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        items.add(new GalleryAdapter.GalleryItem(ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
                    }
                    cursor.close();
                }
                // The adapter may only be changed on the main thread, hence the post through the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The query can finish after the fragment has been removed; isAdded keeps
                        // the adapter untouched then.
                        if (isAdded()) {
                            adapter.addItems(items);
                            adapter.selectFirst();
                        }
                    }
                });
            }
        });
    }

    private void openUpload() {
        AnalyticsTracker.INSTANCE.trackPhotoGallerySelected();
        Intent intent = new Intent(getActivity(), PhotoUploadActivity.class);
        intent.putExtra("bundle_photo_id_key", chosenUri);
        intent.putExtra("bundle_source_key", "Gallery");
        // Started from the activity, not the fragment, so the result reaches
        // GalleryComposerActivity.onActivityResult under UPLOAD_REQUEST.
        getActivity().startActivityForResult(intent, GalleryComposerActivity.UPLOAD_REQUEST);
    }

    public void onItemSelected(GalleryAdapter.GalleryItem item) {
        // A later selection replaces the earlier Uri; the button simply stays enabled.
        chosenUri = item.uri;
        nextButton.setEnabled(true);
    }

    public void showContent() {
        galleryList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmptyState() {
        galleryList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
