/*
 * Shows another user's profile: toolbar title, avatar, follower, followee and photo counts, a
 * follow toggle, and info, call and web buttons. A child PublisherPhotosFragment lists the
 * author's photos. onResume requests the profile through ApiClient, and the reply arrives as a
 * UserProfileAction on the EventBus main thread. The reply rebuilds the follower and followee
 * handle lists, shows the counts and stores the profile in PhotoRegistry. It then enables the info
 * button, and the call and web buttons when a usable phone or website is present. Follow and
 * unfollow go through ApiClient, and their success events adjust the local followers list. Bus
 * registration runs from onCreateView to onDestroyView.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import app.action.UserAction;
import app.action.UserIdAction;
import app.action.UserProfileAction;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import app.api.model.UserIdBody;
import app.api.model.UserIdQuery;
import app.api.model.UserIdRequest;
import app.api.model.UserProfile;
import app.api.model.UserSummary;
import app.network.ApiClient;
import search.SearchHistory;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.LocationDetails;
import com.garveno.client.global.PhotoRegistry;
import com.garveno.client.utils.IntentUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ProfileFragment extends ToolbarFragment {

    /**
     * Every event handler compares the event's user id against this value and ignores events for
     * other users.
     */
    private String authorId;
    private PublisherPhotosFragment photoListFragment;
    private CircularImageView avatar;
    private TextView followersCountText;
    private TextView followeesCountText;
    private TextView photosCountText;
    private CheckBox followButton;
    private ImageButton infoButton;
    private ImageButton callButton;
    private ImageButton webButton;
    /**
     * Kept between events because updateCounts shows it as the third counter, including after
     * follow events that carry no photo count.
     */
    private int photoCount;
    private Handler handler = new Handler();

    /**
     * Null until a profile reply arrives, and the matching buttons stay disabled until then.
     */
    private String targetUserId = null;
    private String phone = null;
    private String website = null;

    /**
     * Concrete ArrayLists so they can go into Intent extras as Serializable values.
     */
    private ArrayList<String> followeesList = new ArrayList<>();
    private ArrayList<String> followersList = new ArrayList<>();

    public static ProfileFragment newInstance(String authorId) {

        ProfileFragment fragment = new ProfileFragment();
        // The arguments keep the author when the system recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putString("author_id", authorId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle set by newInstance, since getArguments is dereferenced
        // directly.
        authorId = getArguments().getString("author_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_them, container, false);

        avatar = (CircularImageView) view.findViewById(R.id.author_avatar);
        View followeesContainer = view.findViewById(R.id.followees_container);
        View followersContainer = view.findViewById(R.id.followers_container);

        followersCountText = (TextView) view.findViewById(R.id.num_followers);
        followeesCountText = (TextView) view.findViewById(R.id.num_followees);
        photosCountText = (TextView) view.findViewById(R.id.num_photos);

        followButton = (CheckBox) view.findViewById(R.id.follow_button);

        infoButton = (ImageButton) view.findViewById(R.id.info_them_button);
        callButton = (ImageButton) view.findViewById(R.id.call_them_button);
        webButton = (ImageButton) view.findViewById(R.id.web_them_button);

        setupToolbar(view, R.id.profile_toolbar,
                null, true, null);


        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same drawable resource.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(drawable.mutate(), getResources().getColor(R.color.black_heavy));
        getToolbar().setNavigationIcon(drawable);

        getToolbar().setTitleTextColor(getResources().getColor(R.color.black_heavy));
        getToolbar().setTitle(SearchHistory.displayName(authorId));

        Bundle bundle = new Bundle();
        bundle.putString("author_id", authorId);

        // A new child fragment is added on each onCreateView and gets the author id in its own
        // arguments.
        photoListFragment = new PublisherPhotosFragment();
        photoListFragment.setArguments(bundle);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.profile_them_photo_list_holder, photoListFragment, "profileThemPhotoList");
        transaction.commit();
        // Runs the commit at once, so the child is attached before this view is returned.
        fragmentManager.executePendingTransactions();

        // Initial checked state comes from the session's followee handles.
        followButton.setChecked(AppSession.INSTANCE.followeeHandles.contains(authorId));

        // Viewing your own profile hides the follow toggle.
        if (authorId.equals(AppSession.INSTANCE.getUserId())) {
            followButton.setVisibility(View.GONE);
        }

        AvatarUtils.loadAvatar(avatar, authorId);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the session's followee set at tap time, not on the
                // checkbox state. Unfollow sends a UserIdQuery and follow sends a UserIdRequest.
                if (AppSession.INSTANCE.followeeHandles.contains(authorId)) {
                    UserIdQuery query = new UserIdQuery(authorId);
                    ApiClient.INSTANCE.unfollow(query);
                }else{
                    UserIdRequest request = new UserIdRequest(authorId);
                    ApiClient.INSTANCE.follow(request);
                }
            }
        });

        followeesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists stay empty until the profile arrives, so taps before then do nothing.
                if (getActivity() != null && followeesList.size() > 0) {
                    Intent followListIntent = new Intent(getContext(), UserListActivity.class);
                    followListIntent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWING);
                    followListIntent.putExtra("author_id_extra", authorId);
                    followListIntent.putExtra("author_list_extra", followeesList);
                    startActivity(followListIntent);
                }
            }
        });

        followersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && followersList.size() > 0) {
                    Intent followListIntent = new Intent(getContext(), UserListActivity.class);
                    followListIntent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWERS);
                    followListIntent.putExtra("author_id_extra", authorId);
                    followListIntent.putExtra("author_list_extra", followersList);
                    startActivity(followListIntent);
                }
            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null){
                    openEntityInfo();
                }
            }
        });
        // Disabled until onGetUserInfoEventSuccess has a profile to open.
        disableButton(infoButton);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null){
                    callUser();
                }
            }
        });
        disableButton(callButton);

        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getActivity() != null){
                    openWebsite();
                }
            }
        });
        disableButton(webButton);


        // Registered after every view exists, because the @Subscribe handlers write to them.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onResume() {
        // Requested on every resume, and the reply is handled in onGetUserInfoEventSuccess.
        UserIdBody body = new UserIdBody(authorId);
        ApiClient.INSTANCE.loadEntityInfo(body);

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(UserIdAction action) {

        // On a follow success, the current user's id is added to the local followers list, and the
        // shown count becomes the list size. For example, followers [a] becomes [a, me] and shows
        // 2.
        if (authorId.equals(action.getUserId())) {
            followersList.add(AppSession.INSTANCE.getUserId());
            updateCounts(followersList.size(), followeesList.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnfollowEventSuccess(UserAction action) {

        if (authorId.equals(action.getUserId())) {
            // List.remove(Object) drops the first matching entry, and the list is unchanged when
            // the id is absent.
            followersList.remove(AppSession.INSTANCE.getUserId());
            updateCounts(followersList.size(), followeesList.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserInfoEventSuccess(UserProfileAction action) {

        if (authorId.equals(action.getUserId())) {
            UserProfile result = action.getProfile();
            // The shown counts come from followerCount and followeeCount below, not from the sizes
            // of the rebuilt lists. Later follow events switch to list sizes.
            photoCount = result.photoCount;

            followeesList.clear();
            for (UserSummary followee : result.followeeInfo) {
                followeesList.add(followee.userHandle);
            }

            followersList.clear();
            for (UserSummary follower : result.followerInfo) {
                followersList.add(follower.userHandle);
            }

            updateCounts(result.followerCount, result.followeeCount);

            // LocationDetails fields carry profile data under other names: street holds
            // description, district holds address, province holds phone, country holds email and
            // postalCode holds links.
            LocationDetails locationDetails = new LocationDetails();
            locationDetails.name = result.name;
            locationDetails.street = result.description;
            locationDetails.district = result.address;
            locationDetails.province = result.phoneNumber;
            locationDetails.country = result.emailAddress;
            locationDetails.postalCode = result.links;
            locationDetails.latitude = result.latitude;
            locationDetails.longitude = result.longitude;
            locationDetails.authorid = authorId;

            // Keyed by the same user id that openEntityInfo later sends as the "id" extra.
            PhotoRegistry.register(action.getUserId(), locationDetails);

            targetUserId = action.getUserId();
            // Read back from the LocationDetails fields that were filled from phoneNumber and
            // links.
            phone = locationDetails.province;
            website = locationDetails.postalCode;

            enableButton(infoButton);
            // Needs more than three characters, so "123" keeps the button disabled and "1234"
            // enables it.
            if(phone != null && phone.length()>3) {
                enableButton(callButton);
            }

            if(website != null && website.length()>3) {
                enableButton(webButton);
            }

        }


    }

    /**
     * photoCount is read when the posted runnable runs, so it uses the latest stored value.
     */
    private void updateCounts(final int followersCount, final int followeesCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                followersCountText.setText(String.valueOf(followersCount));
                followeesCountText.setText(String.valueOf(followeesCount));
                photosCountText.setText(String.valueOf(photoCount));
            }
        });
    }

    private void openEntityInfo() {

        Intent entityInformationIntent = new Intent(getContext(), DisplayEntityInfoActivity.class);
        entityInformationIntent.putExtra("id", targetUserId);
        startActivity(entityInformationIntent);

    }


    private void callUser(){

        IntentUtils.dialNumber(phone, getActivity());
    }

    private void openWebsite(){

        IntentUtils.openUrl(website, getActivity());
    }


    /**
     * Dims the button to 20% opacity along with disabling it.
     */
    public static void disableButton(ImageButton button) {
        button.setEnabled(false);
        button.setAlpha(0.2f);//nice transparency ;)
    }

    public static void enableButton(ImageButton button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);//opaque, fully visible btn
    }
}
