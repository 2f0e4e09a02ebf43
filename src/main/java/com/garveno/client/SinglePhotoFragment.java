/*
 * Shows one photo, found by content id, in the refreshable list using the same request-and-event
 * pattern as the other lists. onCreate reads the id and clears any like notification for it.
 * loadPage requests that single item, and the handlers show an error or the result before clearing
 * the loading flag. A one-hit reply is under the page size of 20, so addPhotos marks the end at
 * once and scrolling asks for nothing more.
 */
package com.garveno.client;

import android.os.Bundle;

import app.action.ContentRequest;
import app.action.ContentResponseAction;
import app.api.model.ContentIdBody;
import app.network.ApiClient;
import com.garveno.client.notifications.NotificationDispatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SinglePhotoFragment extends RefreshablePhotoListFragment {
    /**
     * Single photo parameters.
     */
    public String contentId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        hasFooter = true;
        hasHeader = true;
        super.onCreate(savedInstanceState);

        // The id is read after super.onCreate; loadPage and the failure handler both use it.
        contentId = getArguments().getString("bundle_single_photo_key");
        // Clears any pending like notification for this photo once it is opened.
        NotificationDispatcher.INSTANCE.cancelLikeNotification(getContext(), contentId);
    }

    @Override
    void loadPage(int page) {
        if (!loading.compareAndSet(false, true)) {
            return;
        }

        showLoading(getString(R.string.list_loading_title));
        // The page argument is ignored, so every load asks for the same single content id.
        ContentIdBody request = new ContentIdBody(contentId);
        ApiClient.INSTANCE.searchByContentId(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSinglePhotoFailure(ContentRequest response) {
        // Only a failure for this photo's id shows the error and frees the flag; failures for
        // other ids leave it set.
        if (response.getContentId().equals(contentId)) {
            showLoadingError();
            loading.set(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSinglePhotoSuccess(ContentResponseAction response) {
        // nextOffset is not updated here, as there is only one item to load.
        addPhotos(response.getResponse());
        if (photos.isEmpty()) {
            showState(getString(R.string.search_publisher_empty_title), "", null, null);
        }
        loading.set(false);
    }
}
