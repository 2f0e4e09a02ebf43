/*
 * Binds user rows for a UserListFragment, which supplies the ids by position. Each row shows the
 * avatar, display name, a follow checkbox and opens the user's profile on tap. Follow state is
 * read from AppSession.followeeHandles at bind time; checking the box sends a follow request, and
 * the fragment redraws the row when the follow succeeds so the box picks up the new state. The
 * viewer's own row hides the checkbox.
 */
package com.garveno.client;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.api.model.UserIdRequest;
import app.network.ApiClient;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.CircularImageView;
import search.SearchHistory;

public final class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private UserListFragment fragment;

    public UserListAdapter(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.user_list_entry, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        final String userId = fragment.getUser(position);

        // avatar
        AvatarUtils.loadAvatar(holder.avatar, userId);

        holder.authorIdText.setText(SearchHistory.displayName(userId));

        // userId must not be null, since equals is called on it.
        if (userId.equals(AppSession.INSTANCE.getUserId())) {
            holder.followCheckBox.setVisibility(View.GONE);
        } else {
            holder.followCheckBox.setVisibility(View.VISIBLE);
        }

        holder.followCheckBox.setOnCheckedChangeListener(null); // detach the listener while the checked state is set
        boolean isFollowing = AppSession.INSTANCE.followeeHandles.contains(userId);
        holder.followCheckBox.setChecked(isFollowing);
        // A followed user's box stays checked and disabled, so unfollowing isn't offered from this
        // list.
        if (isFollowing) {
            holder.followCheckBox.setEnabled(false); // already followed
        } else {
            holder.followCheckBox.setEnabled(true);
        }
        holder.followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking is ignored; only a check sends a request. The box stays checked and
                // enabled until the row is redrawn.
                if (b == false) {
                    return;
                }
                // Checked again at tap time, since followeeHandles may have changed after this row
                // was bound, so no request is sent for someone already followed.
                if (!AppSession.INSTANCE.followeeHandles.contains(userId)) {
                    UserIdRequest request = new UserIdRequest(userId);
                    ApiClient.INSTANCE.follow(request);
                }
            }
        });

        // viewer (launch new profile activity when clicked)
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.openProfile(userId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the fragment, which owns the ids.
        return fragment.getUserCount();
    }

    final class UserViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CircularImageView avatar;
        public TextView authorIdText;
        public CheckBox followCheckBox;

        UserViewHolder(View view) {
            super(view);
            itemView = view;
            avatar = (CircularImageView) itemView.findViewById(R.id.user_avatar);
            authorIdText = (TextView) itemView.findViewById(R.id.user_author_id);
            followCheckBox = (CheckBox) itemView.findViewById(R.id.user_follow_button);
        }
    }
}
