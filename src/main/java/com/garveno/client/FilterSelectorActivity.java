/*
 * Decodes the image behind the intent's data Uri into a full-size bitmap, runs every filter that
 * can be created on one 128x128 copy for the horizontal list, and on a tap runs the chosen filter
 * again on the full bitmap and writes the result as a JPEG in the cache directory. filterIds links
 * adapter positions to filter ids, so it must be filled in the same order as adapter.addBitmap. A
 * decode or write failure is logged and the activity finishes without setting a result, so the
 * caller gets the default canceled result.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.InstaFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import logging.AppLogger;
import org.insta.InstaFilter;

/**
 * Shows a preview of each InstaFactory filter on the image in the intent's data. A tap applies
 * that filter to the whole image and returns the filtered file in the "response_uri" extra.
 */
public class FilterSelectorActivity extends BaseActivity implements FilterClickListener {
    /**
     * Both sides are forced to 128, so the aspect ratio is not kept: a 1024x768 image is stretched
     * into a 128x128 square.
     */
    private static final int PREVIEW_SIZE = 128;

    /**
     * Stays null when the stream cannot be opened or decoded, which ends onCreate early.
     */
    private Bitmap source;
    /**
     * The filter id of each preview, by position; ids whose filter cannot be created are left out.
     */
    private final ArrayList<Integer> filterIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_selector);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // decodeStream returns null for data it cannot decode, and a caught exception also leaves
        // source null; both finish the activity before the list is built.
        if (source == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.filter_source_preview)).setImageBitmap(source);

        FilterPreviewAdapter adapter = new FilterPreviewAdapter(this);
        RecyclerView filterList = (RecyclerView) findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(adapter);

        // A single scaled copy is shared by all filters, so previews never touch the full-size
        // image.
        Bitmap thumbnail = Bitmap.createScaledBitmap(source, PREVIEW_SIZE, PREVIEW_SIZE, true);
        for (int id = 0; id < InstaFactory.size(); id++) {
            InstaFilter filter = InstaFactory.create(this, id);
            // Skipped ids shift the positions: if id 2 gives null, position 2 holds id 3.
            if (filter != null) {
                filterIds.add(id);
                adapter.addBitmap(filter.apply(thumbnail));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        int filterId = filterIds.get(position);
        // The filter is created again and applied to the full-size source rather than reusing the
        // preview.
        Bitmap filtered = InstaFactory.create(this, filterId).apply(source);
        try {
            // createTempFile picks a unique name, so repeated taps never overwrite an earlier
            // file.
            File file = File.createTempFile("filtered", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Tracking and the result happen only after the file is fully written; an IOException
            // skips both.
            AnalyticsTracker.INSTANCE.trackPhotoFiltered(filterId);
            setResult(RESULT_OK, new Intent().putExtra("response_uri", Uri.fromFile(file)));
        } catch (IOException e) {
            AppLogger.logException(e);
        }
        // Runs on both paths, so after a failed write the caller sees the canceled result.
        finish();
    }
}
