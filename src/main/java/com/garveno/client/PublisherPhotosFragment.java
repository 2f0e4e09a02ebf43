/*
 * Loads one author's photos page by page as a guest and shows them in the shared refreshable list.
 * onCreate reads the author id before the parent's setup runs. loadPage sends a request guarded by
 * the loading flag. The two bus handlers act only on results whose user id matches that author, so
 * results for other lists are ignored. On success the handler appends the photos, moves the offset
 * on and shows an empty state when nothing came back.
 */
package com.garveno.client;

import android.os.Bundle;

import app.action.UserRequest;
import app.action.UserResponse;
import app.api.model.PublisherFeedRequest;
import app.network.ApiClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PublisherPhotosFragment extends RefreshablePhotoListFragment {
    private String authorId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        authorId = getArguments().getString("author_id");
        // createAdapter reads these flags, so they are set before super.onCreate to be in place
        // for any setup the parent does.
        hasFooter = false;
        hasHeader = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    void loadPage(int page) {
        // compareAndSet turns a second call into a no-op while a request is in flight; both
        // handlers below clear the flag again.
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        // The page argument is an item offset, and 20 is the page size that addPhotos compares
        // against to detect the end.
        PublisherFeedRequest request = new PublisherFeedRequest(authorId, page, 20);
        ApiClient.INSTANCE.searchPublisherAsGuest(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherPhotosEventFailure(UserRequest response) {
        // Events of this type carry results for any author, so a mismatched id is dropped without
        // touching the loading flag.
        if (!response.getUserId().equals(authorId)) {
            return;
        }
        showLoadingError();
        loading.set(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherPhotosEventSuccess(UserResponse response) {
        if (!response.getUserId().equals(authorId)) {
            return;
        }
        addPhotos(response.getResponse());
        // The offset counts items: after two full pages it is 40.
        nextOffset = photos.size();
        if (photos.isEmpty()) {
            showState(getString(R.string.search_publisher_empty_title), "", null, null);
        }
        loading.set(false);
    }
}
