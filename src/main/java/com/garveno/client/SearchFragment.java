/*
 * Runs a text search for nearby photos using the query passed in the arguments and shows the
 * results in the refreshable list with header and footer. loadPage shows a loading state and sends
 * the trimmed query with page size 20. The bus handlers take every event of their types, show an
 * error or append the results, and then clear the loading flag.
 */
package com.garveno.client;

import android.os.Bundle;

import app.action.NearbySearchRequest;
import app.action.ResponseAction;
import app.api.model.SearchRequest;
import app.network.ApiClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SearchFragment extends RefreshablePhotoListFragment {
    /**
     * Search parameters.
     */
    private String query;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        query = getArguments().getString("query_extra");
        hasFooter = true;
        hasHeader = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    void loadPage(int page) {
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        showLoading(getString(R.string.search_loading_title));
        // Needs the query argument in the fragment's bundle; trim also drops surrounding spaces
        // before sending.
        SearchRequest request = new SearchRequest(query.trim(), page, 20);
        ApiClient.INSTANCE.searchNearby(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchFailure(NearbySearchRequest response) {
        showLoadingError();
        loading.set(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchSuccess(ResponseAction response) {
        addPhotos(response.getResponse());
        // The next request starts at the count of photos held, for example 20 after the first full
        // page.
        nextOffset = photos.size();
        if (photos.isEmpty()) {
            showState(getString(R.string.search_publisher_empty_title), "", null, null);
        }
        loading.set(false);
    }
}
