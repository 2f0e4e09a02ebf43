/*
 * Binds comment rows in a RecyclerView whose data stays in the host PhotoCommentsActivity, which
 * supplies the count and each comment by position. Each row shows the author's avatar, the comment
 * text led by the author's display name in bold, a relative post time, and a status area for
 * posting. Taps on the avatar or the name go back to activity.onUserClicked. A tap on the failure
 * text calls activity.retryComment with the comment's uuid. The activity's getCommentCount must
 * match the range of positions that getComment accepts.
 */
package com.garveno.client;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Comment;
import com.garveno.client.utils.TextLinkifier;
import com.garveno.client.utils.TimeUtils;
import search.SearchHistory;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves as data source, click target and context for TextLinkifier and TimeUtils; the adapter
     * keeps no copy of the comments.
     */
    private PhotoCommentsActivity activity;

    public CommentAdapter(PhotoCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.comment_list_entry, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        // Adapter positions map one to one onto the activity's comment indices.
        final Comment comment = activity.getComment(position);
        final String userId = comment.getUserId();
        final String text = comment.getText();

        AvatarUtils.loadAvatar(holder.avatar, comment.getUserId());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onUserClicked(userId);
            }
        });
        // The text is built as name, space, comment, so the name covers exactly the first
        // prefix.length() characters. For example, name "ann" and text "hi" give "ann hi", and the
        // spans below cover characters 0 to 2, not the space.
        String prefix = SearchHistory.displayName(userId);
        // Spans added after this call sit on top of whatever linkify already placed in the string.
        SpannableString spannedText = TextLinkifier.linkify(activity, (prefix + " " + text), activity);

        // add link to profile username
        spannedText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.onUserClicked(userId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The base call applies link color and underline; turning the underline off here
                // makes the name look like bold text in link color.
                ds.setUnderlineText(false);
            }
        }, 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // make username bold
        spannedText.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.commentText.setText(spannedText);
        // Without LinkMovementMethod, ClickableSpans get no taps, so neither the name nor any
        // linkified part would respond.
        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());

        // update the comment relative timestamp
        String timeText = TimeUtils.getRelativeTime(activity, comment.getTimestamp());
        holder.postedTime.setText(timeText);

        // Set on every bind so a recycled row retries its current comment; it can only be tapped
        // while the failure text is visible.
        holder.postFailedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.retryComment(comment.getUuid());
            }
        });

        // update the container display
        switch (comment.getStatus()) {
            case PENDING:
                holder.postContainer.setVisibility(View.VISIBLE);
                holder.postProgress.setVisibility(View.VISIBLE);
                holder.postFailedText.setVisibility(View.GONE);
                break;
            case SUCCESS:
                holder.postContainer.setVisibility(View.GONE);
                break;
            case FAILURE:
                holder.postContainer.setVisibility(View.VISIBLE);
                holder.postProgress.setVisibility(View.GONE);
                holder.postFailedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Read from the activity on each call, so adding comments there needs a matching notify
        // call on this adapter.
        return activity.getCommentCount();
    }

    /**
     * Looks up the row's child views once per inflated row, so binds don't search the view tree
     * again.
     */
    final class CommentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the base class's itemView field, which it hides.
         */
        public View itemView;
        public CircularImageView avatar;
        public TextView commentText;
        public TextView postedTime;
        public View postContainer;
        public ProgressBar postProgress;
        public TextView postFailedText;

        CommentViewHolder(View view) {
            super(view);
            itemView = view;
            avatar = (CircularImageView) itemView.findViewById(R.id.comment_avatar);
            commentText = (TextView) itemView.findViewById(R.id.comment_span_text);
            postedTime = (TextView) itemView.findViewById(R.id.comment_posted_time);
            postContainer = itemView.findViewById(R.id.post_container);
            postProgress = (ProgressBar) itemView.findViewById(R.id.comment_post_progress);
            postFailedText = (TextView) itemView.findViewById(R.id.comment_post_failed);
        }
    }
}
