/*
 * Lists users in one of three modes read from the intent: followers or following, whose ids come
 * in the intent, or the likers of a piece of content, fetched from the server. handleIntent runs
 * on create and on each new intent, setting the mode, toolbar title and, for the follow modes, the
 * count and the list. For likers, ApiClient.fetchLikers replies with a LikersAction on the main
 * thread; the handler saves display names, fills in the count and shows the list. In every mode a
 * new UserListFragment replaces the list container. The activity is registered on EventBus from
 * onCreate until onDestroy.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.action.LikersRequest;
import app.action.LikersAction;
import app.api.model.ContentIdRequest;
import app.api.model.LikerInfo;
import app.api.model.LikersResponse;
import search.SearchHistory;
import app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserListActivity extends BaseActivity {

    /**
     * Set by each handleIntent and read by getTitle, so it must be set before any title is built.
     */
    private UserListMode mode;

    public UserListActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_list_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.user_toolbar);

        // back arrow icon
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        // mutate keeps the tint from changing drawable state shared with other users of this
        // resource.
        DrawableCompat.setTint(drawable.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips back handling once the activity is finishing, such as after a second quick
                // tap.
                if (!isFinishing()) {
                    onBackPressed();
                }
            }
        });

        // Registered before handleIntent starts the likers fetch, so its reply has a subscriber
        // when it arrives.
        EventBus.getDefault().register(this);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The intent must carry user_list_mode_extra; switching on a null mode throws
            // NullPointerException.
            mode = (UserListMode) intent.getSerializableExtra("user_list_mode_extra");
            String authorId = intent.getStringExtra("author_id_extra");

            final Toolbar toolbar = (Toolbar) findViewById(R.id.user_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));

            TextView countText = (TextView) toolbar.findViewById(R.id.list_count_text);

            List<String> authorIdList;

            switch (mode) {
                case FOLLOWERS:
                case FOLLOWING:
                    // For the follow modes the ids must be in author_list_extra; the count shown
                    // is its size.
                    authorIdList = intent.getStringArrayListExtra("author_list_extra");
                    toolbar.setTitle(getTitle(authorId));
                    countText.setText(String.valueOf(authorIdList.size()));
                    showUserList(authorIdList);
                    break;
                case LIKES:
                    // The list and count for likes come later, from onGetLikersEventSuccess.
                    String contentId = intent.getStringExtra("content_id_extra");
                    toolbar.setTitle(getTitle(authorId));
                    ContentIdRequest ciRequest = new ContentIdRequest(contentId);
                    ApiClient.INSTANCE.fetchLikers(ciRequest);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showUserList(List<String> list) {
        UserListFragment listFragment = UserListFragment.newInstance(list);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces a list the system restored, which holds no ids.
        transaction.replace(R.id.user_list_container, listFragment);
        transaction.commit();
        // Runs the replace at once, so the new fragment is in place when this method returns.
        fragmentManager.executePendingTransactions();
    }

    private String getTitle(String authorId) {
        String displayName = SearchHistory.displayName(authorId);
        // Each mode uses its own string; the two follow modes format the display name into it.
        switch (mode) {
            case FOLLOWERS:
                return getString(R.string.following_user, displayName);
            case FOLLOWING:
                return getString(R.string.user_follows, displayName);
            case LIKES:
                return getString(R.string.settings_new_like_title);
            default:
                return getString(R.string.users);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLikersEventSuccess(LikersAction action) {
        LikersResponse response = action.getLikers();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.user_toolbar);
        TextView countText = (TextView) toolbar.findViewById(R.id.list_count_text);

        List<String> authorIdList = new ArrayList<>();
        for (LikerInfo liker : response.likerInfo) {
            // Only known names are saved, so rows can show them through SearchHistory.displayName;
            // every handle joins the list either way.
            if (liker.displayName != null) {
                SearchHistory.saveUser(liker.userHandle, liker.displayName);
            }
            authorIdList.add(liker.userHandle);
        }
        // The count is the number of entries in the response, duplicates included.
        countText.setText(String.valueOf(authorIdList.size()));
        showUserList(authorIdList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLikersEventFailure(LikersRequest action) {
    }


    public enum UserListMode {
        FOLLOWING,
        FOLLOWERS,
        LIKES
    }
}
