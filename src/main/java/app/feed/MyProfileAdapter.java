/*
 * Drives the current user's profile list, whose item 0 is a header with the user's name, avatar,
 * follower, followee and photo counts, and an empty or loading panel. Photo rows reuse
 * PhotoFeedAdapter's binding, and their action button opens an options dialog. The header reads
 * the user id, name and follow handle maps from AppSession at bind time. It reads the counts and
 * the loading flag from fields that setCounts and setLoading fill. Each setter rebinds only item 0
 * through notifyItemChanged(0). Loading starts true, so the loading panel shows until
 * setLoading(false) is called.
 */
package app.feed;

import com.garveno.client.BaseActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.R;
import com.garveno.client.MyProfileFragment;
import com.garveno.client.PhotoOptionsDialogFragment;
import com.garveno.client.UnpublishListener;
import com.garveno.client.UserListActivity;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Photo;

import java.util.ArrayList;

@SuppressLint("NewApi")
public final class MyProfileAdapter extends PhotoFeedAdapter {
    /**
     * Volatile so that a write from any thread is seen by the next bindHeader.
     */
    private volatile boolean loading;

    public MyProfileAdapter(Context context, MyProfileFragment listener) {
        super(context, listener, false, false);
        loading = true;
    }

    @Override public void bindPhoto(int position, PhotoListAdapter.PhotoViewHolder photoHolder, Photo photo) {
        super.bindPhoto(position, photoHolder, photo);
        // Replaces any click listener the superclass set on the action button. The cast needs the
        // constructor's listener to also implement UnpublishListener, or a ClassCastException is
        // thrown on click.
        photoHolder.photoActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoOptionsDialogFragment frag = PhotoOptionsDialogFragment.newInstance(context, photo, (UnpublishListener) listener);
                // The adapter's context must be a BaseActivity, since the dialog is shown through
                // its support fragment manager under the tag "options".
                frag.show(((BaseActivity) context).getSupportFragmentManager(), "options");
            }
        });
    }

    /**
     * Inflates the profile header view.
     */
    @Override protected PhotoListAdapter.HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        // attachToRoot is false because the list attaches the header view itself.
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_profile_header, parent, false);
        return new ProfileHeaderHolder(header);
    }

    /**
     * Custom view holder for the header.
     */
    final class ProfileHeaderHolder extends PhotoListAdapter.HeaderViewHolder {
        private CircularImageView avatarView;
        private TextView nameLabel;
        private View followeesContainer;
        private View followersContainer;
        private TextView followersCountLabel;
        private TextView followeesCountLabel;
        private TextView photosCountLabel;
        private View emptyView;
        private ImageView emptyImage;
        private ProgressBar emptyLoading;
        private TextView emptyHeadline;
        private TextView emptyListText;

        /**
         * Looks up every header view once so that each bindHeader reuses them. An id missing from
         * my_profile_header leaves its field null, and binding then throws.
         */
        public ProfileHeaderHolder(View headerView) {
            super(headerView);
            this.avatarView = (CircularImageView) headerView.findViewById(R.id.author_avatar);
            this.nameLabel = (TextView) headerView.findViewById(R.id.busname_label);
            this.followeesContainer = headerView.findViewById(R.id.followees_container);
            this.followersContainer = headerView.findViewById(R.id.followers_container);
            this.followersCountLabel = (TextView) headerView.findViewById(R.id.num_followers);
            this.followeesCountLabel = (TextView) headerView.findViewById(R.id.num_followees);
            this.photosCountLabel = (TextView) headerView.findViewById(R.id.num_photos);
            this.emptyView = headerView.findViewById(R.id.my_profile_empty_view);
            this.emptyImage = (ImageView) headerView.findViewById(R.id.my_profile_empty_image);
            this.emptyLoading = (ProgressBar) headerView.findViewById(R.id.my_profile_empty_loading);
            this.emptyHeadline = (TextView) headerView.findViewById(R.id.my_profile_empty_headline);
            this.emptyListText = (TextView) headerView.findViewById(R.id.my_profile_empty_list_text);
        }
    }

    /**
     * Fills the header with the current profile data and the empty or loading state.
     */
    @Override void bindHeader(int position, PhotoListAdapter.HeaderViewHolder headerHolder) {
        // The cast holds because createHeaderViewHolder only ever builds a ProfileHeaderHolder.
        final ProfileHeaderHolder holder = (ProfileHeaderHolder) headerHolder;
        // Captured as final so both click listeners send the id read during this bind.
        final String userId = AppSession.INSTANCE.getUserId();
        holder.nameLabel.setText(AppSession.INSTANCE.getProfileName());
        AvatarUtils.loadAvatar(holder.avatarView, userId);

        holder.followeesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // A new list copies the followee keys at click time. With no followees,
                    // nothing opens.
                    ArrayList<String> authors = new ArrayList<String>();
                    authors.addAll(AppSession.INSTANCE.followeeHandles.keySet());
                    if (authors.size() > 0) {
                        Intent intent = new Intent(context, UserListActivity.class);
                        intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWING);
                        intent.putExtra("author_id_extra", userId);
                        intent.putExtra("author_list_extra", authors);
                        context.startActivity(intent);
                    }
                }
            }
        });
        holder.followersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the followees container, this one also needs AppSession to allow showing
                // followers.
                if (AppSession.INSTANCE.canShowFollowers() && context != null) {
                    ArrayList<String> authors = new ArrayList<String>();
                    authors.addAll(AppSession.INSTANCE.followerHandles.keySet());
                    if (authors.size() > 0) {
                        Intent intent = new Intent(context, UserListActivity.class);
                        intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.FOLLOWERS);
                        intent.putExtra("author_id_extra", userId);
                        intent.putExtra("author_list_extra", authors);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Each count stays null until setCounts runs, and until then its label keeps the text from
        // the layout.
        if (followersCount != null) { holder.followersCountLabel.setText(String.valueOf(followersCount)); }
        if (followeesCount != null) { holder.followeesCountLabel.setText(String.valueOf(followeesCount)); }
        if (photosCount != null) {
            // For example, photosCount 12 gives "12 " followed by the photos string.
            String label = photosCount + " " + context.getString(R.string.photos);
            holder.photosCountLabel.setText(label);
        }
        // Loading wins over everything else. Otherwise a count above 1 means there are items
        // besides the header, so the panel hides. With only the header left, the upload prompt
        // shows with the image and spinner hidden.
        if (loading) {
            holder.emptyHeadline.setText(context.getString(R.string.list_loading_title));
            holder.emptyListText.setText("");
            holder.emptyImage.setVisibility(View.VISIBLE);
            holder.emptyLoading.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else if (getItemCount() > 1) {
            holder.emptyView.setVisibility(View.GONE);
        } else {
            holder.emptyImage.setVisibility(View.GONE);
            holder.emptyHeadline.setText(context.getString(R.string.manage_photos_empty_upload_title));
            holder.emptyListText.setText(context.getString(R.string.manage_photos_empty_upload_body));
            holder.emptyLoading.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshHeader() {
        // Only the header at position 0 is rebound; photo rows are left as they are.
        notifyItemChanged(0);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyItemChanged(0);
    }

    /**
     * Boxed so that null can mean the count has not been set yet.
     */
    private Integer followersCount, followeesCount, photosCount;

    /**
     * For example, setCounts(3, 5, 12) stores all three values, then rebinds the header to show 3,
     * 5 and 12 followed by the photos string.
     */
    public void setCounts(int followersCount, int followeesCount, int photosCount) {
        this.followersCount = followersCount;
        this.followeesCount = followeesCount;
        this.photosCount = photosCount;
        refreshHeader();
    }

    @Override public int getItemCount() {
        int size = super.getItemCount();
        // Never below 1, so the header row exists even with no photos. For example, super
        // returning 0 gives 1, while 4 stays 4.
        if (size == 0) { size = 1; }
        return size;
    }

    /**
     * Shows the photo list when there are items besides the header, else the loading view.
     */
    @Override
    public void refreshEmptyState() {
        // Because getItemCount is at least 1, a count of 1 means header only. The listener then
        // shows its loading view whatever the loading flag says.
        if (getItemCount() > 1) {
            listener.showPhotoList();
        } else {
            listener.showLoadingView();
        }
    }
}
