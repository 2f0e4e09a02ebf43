/*
 * Shows the signed-in user's own photos under a profile header, built on
 * RefreshablePhotoListFragment with a MyProfileAdapter. Loading, refreshing and resuming ask
 * ApiClient and AppSession for photos and user info, and the EventBus handlers feed the results
 * back: photos are appended, header counts set, the cached business profile refreshed, unpublished
 * photos removed, edited captions updated and newly published photos prepended. Scroll position
 * sets the toolbar elevation of the host, which must be a MyProfileActivity.
 */
package com.garveno.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.action.ContentAction;
import app.action.UnpublishRequest;
import app.action.MyPhotosRequest;
import app.action.SearchAction;
import app.action.ProfilePhotoAction;
import app.action.UserProfileAction;
import app.action.DescribedContentAction;
import app.action.PayloadAction;
import app.api.model.ContentReference;
import app.api.model.UserProfile;
import app.feed.MyProfileAdapter;
import app.feed.PhotoListAdapter;
import app.network.ApiClient;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.LocationDetails;
import com.garveno.client.global.Photo;
import com.garveno.client.global.PhotoDraft;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MyProfileFragment extends RefreshablePhotoListFragment implements UnpublishListener, PhotoListCallbacks {
    private ProgressDialog progressDialog;
    private MyProfileActivity profileActivity;

    public MyProfileFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a MyProfileActivity.
        profileActivity = (MyProfileActivity) context;
    }

    @Override
    void loadPage(int page) {
        // Only one photo search runs at a time; the success and failure handlers clear the flag
        // again.
        if (!loading.compareAndSet(false, true)) {
            return;
        }

         ApiClient.INSTANCE.searchMyPhotos();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        photoAdapter.setHeaderShown(true);
        // Auto loading from the base class is turned off; ListScrollListener reports scrolls to
        // this fragment's callbacks instead.
        disableAutoLoad();
        photoList.addOnScrollListener(new ListScrollListener((LinearLayoutManager)photoList.getLayoutManager(), this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and profile data are fetched again on every resume, and the result arrives in
        // onGetUserInfoEventSuccess.
        AppSession.INSTANCE.fetchUserInfo();
    }

    @Override
    public void onUnpublish(String contentId) {
        // The dialog stays up until one of the unpublish result handlers dismisses it and clears
        // the field.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getString(R.string.unpublish_waiting));
        progressDialog.show();

        ContentReference contentReference = new ContentReference(contentId);
        ApiClient.INSTANCE.unpublishPhoto(contentReference);
    }

    @Override
    public void onScrolledToTop() {
        if (profileActivity != null) {
            // Elevation is 0 at the top of the list and 4 once scrolled away from it.
            profileActivity.updateToolbarElevation(0);
        }
    }

    @Override
    public void onScrolledFromTop() {
        if (profileActivity != null) {
            profileActivity.updateToolbarElevation(4);
        }
    }

    /**
     * Loading and list states are shown in the adapter's header rather than in separate views, so
     * both callbacks only refresh the header.
     */
    @Override
    public void showLoadingView() {
        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }

    @Override
    public void showPhotoList() {
        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }

    @Override
    public void initEmptyView(View view) {
    }

    @Override
    public PhotoListAdapter createAdapter() {
        return new MyProfileAdapter(getActivity(), this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        AppSession.INSTANCE.fetchUserInfo();
    }

    // Event callbacks

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyPhotosEventSuccess(SearchAction action) {
        // Appends the results, then clears both the fragment's loading flag and the adapter's
        // loading state so another load can start.
        addPhotos(action.getResponse());
        loading.set(false);
        ((MyProfileAdapter) photoAdapter).setLoading(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserProfileAction action) {
        String userId = action.getUserId();
        // User info events for other users are ignored.
        if (!userId.equals(AppSession.INSTANCE.getUserId())) {
            return;
        }

        UserProfile userProfile = action.getProfile();

        ((MyProfileAdapter) photoAdapter).setCounts(
                userProfile.followerCount,
                userProfile.followeeCount,
                userProfile.photoCount);

        LocationDetails business = AppSession.INSTANCE.getBusinessProfile();
        String updateBusinessName = userProfile.name;
        // The cached business profile is rewritten only when the server name is non-null and
        // differs from the cached name; for example, a changed description with the same name
        // leaves the cache untouched.
        if (updateBusinessName == null) {
            return;
        }

        if (updateBusinessName.equals(business.name)) {
            return;
        }

        // Uses the same LocationDetails slot mapping as EditBusinessProfileFragment: description
        // in street, phone in province, email in country, links in postalCode and address in
        // district.
        business.name = userProfile.name;
        business.street = userProfile.description;
        business.province = userProfile.phoneNumber;
        business.country = userProfile.emailAddress;
        business.postalCode = userProfile.links;
        business.district = userProfile.address;
        business.latitude = userProfile.latitude;
        business.longitude = userProfile.longitude;

        AppSession.INSTANCE.cacheBusinessProfile(business);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUnpublishEventSuccess(ContentAction action) {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        String contentId = action.getContentId();
        photoAdapter.removePhoto(contentId);

        // Refetches user info so the header's photo count reflects the removal.
        AppSession.INSTANCE.fetchUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUnpublishEventFailure(UnpublishRequest contentRef) {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventSuccess(DescribedContentAction action) {
        photoAdapter.updateDescription(action.getContentId(), action.getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyPhotosEventFailure(MyPhotosRequest request) {
        loading.set(false);
        ((MyProfileAdapter) photoAdapter).setLoading(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfilePhotoEventSuccess(ProfilePhotoAction action) {
        String userId = AppSession.INSTANCE.getUserId();
        // Evicts the cached avatar before the header is redrawn so the new photo is loaded.
        AvatarUtils.evictAvatarFromCache(userId);

        ((MyProfileAdapter) photoAdapter).refreshHeader();
    }

    public void addPublishedPhoto(PhotoDraft draft) {
        Photo photo = Photo.fromDraft(draft);

        photo.location = AppSession.INSTANCE.getLastLocation();


        // Prepends to both the fragment's list and the adapter so the two keep the same order; the
        // photo takes the session's last known location.
        photos.add(0, photo);
        photoAdapter.prependPhoto(photo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishPhotoEventSuccess(PayloadAction action) {
        PhotoDraft draft = action.getPayload();
        addPublishedPhoto(draft);
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_me;
    }
}
