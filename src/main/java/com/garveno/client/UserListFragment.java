/*
 * Keeps the ids for a user list and gives them by position to UserListAdapter; newInstance copies
 * the given ids into a new fragment. From onCreateView to onDestroyView it is registered on
 * EventBus, and each follow or unfollow success redraws the rows for that user so their follow
 * boxes match AppSession.
 */
package com.garveno.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.action.UserAction;
import app.action.UserIdAction;
import app.support.IntentFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UserListFragment extends Fragment {

    /**
     * Order here is the row order in the adapter.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    private UserListAdapter adapter;
    private ViewGroup emptyView;

    public UserListFragment() {
    }

    public static UserListFragment newInstance(List<String> list) {
        UserListFragment instance = new UserListFragment();
        instance.userIds.clear();
        instance.userIds.addAll(list);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_list, container, false);

        RecyclerView userRecycler = (RecyclerView) rootView.findViewById(R.id.user_recycler);

        emptyView = (ViewGroup) rootView.findViewById(R.id.user_list_empty_view);
        emptyView.setVisibility(View.GONE);

        adapter = new UserListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        userRecycler.setLayoutManager(layoutManager);
        userRecycler.setAdapter(adapter);

        // Paired with the unregister in onDestroyView, so events are handled only while the
        // adapter used in refreshFollowState exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public String getUser(int position) {
        return userIds.get(position);
    }

    public int getUserCount() {
        return userIds.size();
    }

    public void openProfile(String authorId) {
        startActivity(IntentFactory.userProfileIntent(getContext(), authorId));
    }

    /**
     * A null id is ignored. Every matching row redraws, so an id at positions 1 and 4 redraws
     * both.
     */
    private void refreshFollowState(String userId) {
        if (userId == null) {
            return;
        }
        for (int i=0; i<userIds.size(); i++) {
            if (userId.equals(userIds.get(i))) {
                // The rebind reads followeeHandles again in onBindViewHolder.
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEventSuccess(UserIdAction action) {
        refreshFollowState(action.getUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUnfollowEventSuccess(UserAction action) {
        refreshFollowState(action.getUserId());
    }

}
