/*
 * Shows and posts comments for one content id taken from the launch intent, and finishes at once
 * if the id is missing. Comments live in one list with the newest local post at index 0; a
 * reversed LinearLayoutManager draws index 0 at the bottom, next to the input. Pages are requested
 * by ApiClient.markCommentsRead using a timestamp cursor and PAGE_SIZE, and results come back as
 * EventBus events on the main thread, which append to the list. A sent comment is added at once as
 * PENDING with a random UUID, and later post events find it by that UUID to mark SUCCESS or
 * FAILURE; retryComment resends it.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.action.CommentAction;
import app.action.CommentsAction;
import app.action.ContentCommentRequest;
import app.action.CommentsReadRequest;
import app.api.model.CommentsResponse;
import app.api.model.ContentRangeRequest;
import app.api.model.CommentRequest;
import app.network.ApiClient;
import search.SearchHistory;
import app.support.IntentFactory;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.Comment;
import com.garveno.client.notifications.NotificationDispatcher;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.TextLinkifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoCommentsActivity extends BaseActivity implements UserActionListener {
    /**
     * Intent extra that must hold the content id; without it onCreate finishes.
     */
    public static final String COMMENTS_CONTENT_ID_BUNDLE_KEY = "bundle_comments_content_id";

    protected RecyclerView commentsRecycler;
    protected CommentAdapter adapter;

    private EditText inputEdit;
    private ImageButton sendButton;
    private View emptyView;
    private TextView emptyHeadline;
    private ProgressBar emptyLoadingBar;

    /**
     * Backs the recycler. Local posts are inserted at index 0 and fetched pages are appended at
     * the end.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();

    private String contentId;

    /**
     * Allows only one page request at a time; loadComments sets it and the get-comments success or
     * failure handler clears it.
     */
    private AtomicBoolean commentsLoading = new AtomicBoolean(false);
    /**
     * Set once a page returns fewer than PAGE_SIZE comments, which stops the scroll listener from
     * asking for more.
     */
    private AtomicBoolean allCommentsLoaded = new AtomicBoolean(false);

    /**
     * Timestamp cursor sent with each page request; a fresh load resets it to now, and each page
     * moves it to the last sorted comment's timestamp.
     */
    private long lastCommentTime = System.currentTimeMillis();
    private static final int PAGE_SIZE = 20;
    protected Handler handler = new Handler();

    private void readContentId(Intent intent) {
        Bundle arguments = intent.getExtras();
        // contentId stays null when the extra is absent, which makes onCreate finish.
        contentId = arguments.getString(COMMENTS_CONTENT_ID_BUNDLE_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.comments_toolbar);
        toolbar.setTitle(R.string.comments);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));

        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the back press while the activity is already finishing.
                if (!isFinishing()) onBackPressed();
            }
        });

        readContentId(getIntent());

        if(contentId==null){
            // Returns before the views and EventBus registration are set up.
            finish();
            return;
        }

        commentsRecycler = (RecyclerView) findViewById(R.id.comments_recycler);
        adapter = new CommentAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom, so new local comments sit by the input,
        // and scrolling up moves toward older appended pages.
        llm.setReverseLayout(true);
        commentsRecycler.setLayoutManager(llm);
        commentsRecycler.setAdapter(adapter);
        commentsRecycler.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) commentsRecycler.getLayoutManager(), 5) {
            @Override
            public void onLoadMore() {
                // Requests the next page unless the end was reached; loadComments drops the call
                // while a request is still in flight.
                if (!allCommentsLoaded.get()) loadComments(false);
            }
        });

        emptyView = findViewById(R.id.comments_list_empty_view);
        emptyLoadingBar = (ProgressBar) findViewById(R.id.empty_list_loading_photos);
        emptyHeadline = (TextView) findViewById(R.id.empty_list_headline);
        String loadingMessage = getString(R.string.loading_comments);
        emptyHeadline.setText(loadingMessage);
        sendButton = (ImageButton) findViewById(R.id.comment_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        final Drawable drawable = DrawableCompat.wrap(sendButton.getDrawable());
        DrawableCompat.setTintList(drawable, getResources().getColorStateList(R.color.send_button_colors));
        sendButton.setImageDrawable(drawable);
        // Disabled until the watcher below sees text.
        sendButton.setEnabled(false);
        inputEdit = (EditText) findViewById(R.id.comment_input_edit_text);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Enabled only for non-empty text, so the send button cannot fire on an empty
                // field.
                if (charSequence != null && charSequence.length() > 0) sendButton.setEnabled(true);
                else sendButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Now go trough spans created by this watcher and remove them
                ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                for (ForegroundColorSpan span : spans) {
                    s.removeSpan(span);
                }

                // Highlighting is applied again to the whole text after the old spans are cleared.
                TextLinkifier.highlightEditable(PhotoCommentsActivity.this, s);
            }
        });

        EventBus.getDefault().register(this);

        loadComments(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Always clears the input. A non-empty message becomes a PENDING comment with the user's id
     * and display name, shown at the top, and is posted under the same UUID so the post events can
     * find it again.
     */
    private void sendMessage() {
        String message = inputEdit.getText().toString();
        inputEdit.setText("");
        if (!message.isEmpty()) {
            String randomUuid = UUID.randomUUID().toString();
            Comment comment = new Comment(randomUuid, AppSession.INSTANCE.getUserId(), message, System.currentTimeMillis(),
                    Comment.CommentStatus.PENDING, AppSession.INSTANCE.getDisplayName());
            addCommentToTop(comment);
            CommentRequest postCommentRequest = new CommentRequest(contentId, comment.getUuid(),
                    "TEXT", comment.getText());
            ApiClient.INSTANCE.postComment(postCommentRequest);
        }
        if (comments.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }


    /**
     * Every comment with a matching UUID is set back to PENDING and reposted with that same UUID,
     * so the later success or failure event updates this row.
     */
    protected void retryComment(String itemUuid) {
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment.getUuid().equals(itemUuid)) {
                comment.setStatus(Comment.CommentStatus.PENDING);
                adapter.notifyItemChanged(i);
                CommentRequest postCommentRequest = new CommentRequest(contentId, comment.getUuid(),
                        "TEXT", comment.getText());
                ApiClient.INSTANCE.postComment(postCommentRequest);
            }
        }
    }

    /**
     * Records the post in analytics, then redraws only row i with SUCCESS status.
     */
    private void markCommentSuccess(Comment comment, int i) {
        AnalyticsTracker.INSTANCE.trackCommentPosted(contentId);
        comment.setStatus(Comment.CommentStatus.SUCCESS);
        adapter.notifyItemChanged(i);
    }

    private void markCommentFailure(Comment comment, int i) {
        comment.setStatus(Comment.CommentStatus.FAILURE);
        adapter.notifyItemChanged(i);
    }

    /**
     * Position-based read of the backing list; an out-of-range i throws IndexOutOfBoundsException.
     */
    protected Comment getComment(int i) {
        return comments.get(i);
    }

    protected int getCommentCount() {
        return comments.size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCommentEventFailure(ContentCommentRequest contentCommentRequest) {
        // Finds the local comment by the UUID it was posted with and marks it FAILURE, which is
        // the state retryComment starts from.
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment.getUuid().equals(contentCommentRequest.getCommentId())) {
                markCommentFailure(comment, i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCommentsEventFailure(CommentsReadRequest request) {
        // The cursor is left unchanged, so the next scroll retries the same page.
        commentsLoading.set(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCommentEventSuccess(CommentAction commentAction) {
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment.getUuid().equals(commentAction.getCommentId())) {
                markCommentSuccess(comment, i);
            }
        }
        if (comments.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCommentsEventSuccess(CommentsAction commentsAction) {
        // Clears any comment notification for this content once comments arrive.
        NotificationDispatcher.INSTANCE.cancelCommentNotification(this, contentId);
        CommentsResponse commentsResponse = commentsAction.getComments();
        if (commentsResponse.comments.length > 0) {
            ArrayList<Comment> commentList = new ArrayList<>();
            for (app.api.model.Comment comment : commentsResponse.comments) {
                Comment myComment = Comment.fromApiComment(comment);
                // Comments that fromApiComment cannot convert are skipped.
                if (myComment == null) continue;
                // Stores each commenter's id and name in the search history.
                SearchHistory.saveUser(myComment.getUserId(), myComment.getDisplayName());
                commentList.add(myComment);
            }
            Collections.sort(commentList);
            // The last element after sorting becomes the cursor for the next request.
            lastCommentTime = commentList.get(commentList.size() - 1).getTimestamp();
            appendComments(commentList);
        }
        // See if all comments were loaded.
        if (commentsResponse.comments.length < PAGE_SIZE) {
            // Example: with PAGE_SIZE 20, a page of 12 marks the end, while a full page of 20
            // leaves more to load even if the next page turns out empty.
            allCommentsLoaded.set(true);
        }
        if (comments.isEmpty()) {
            // Only an empty list after a response replaces the loading state with the no-comments
            // message.
            emptyLoadingBar.setVisibility(View.GONE);
            String noCommentsText = getString(R.string.no_comments);
            emptyHeadline.setText(noCommentsText);
        }
        commentsLoading.set(false);

        if (comments.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    private void addCommentToTop(Comment comment) {
        if (comment == null) return;
        comments.add(0, comment);
        adapter.notifyItemInserted(0);
        // With the reversed layout, position 0 is the bottom row, so this scroll brings the new
        // comment into view.
        commentsRecycler.getLayoutManager().scrollToPosition(0);
    }

    private void appendComments(List<Comment> additionalComments) {
        if (additionalComments == null || additionalComments.isEmpty()) return;

        // The old size is where the new rows start. For example, 20 rows plus a page of 20 reports
        // an insert at 20 of 20 items, that is, positions 20 to 39.
        final int insertPoint = comments.size();
        comments.addAll(additionalComments);
        adapter.notifyItemRangeInserted(insertPoint, additionalComments.size());
    }

    private void loadComments(boolean freshStart) {
        // compareAndSet returns at once if a request is already in flight, so fast scrolling
        // cannot send duplicate page requests.
        if (!commentsLoading.compareAndSet(false, true)) {
            return;
        }
        if (freshStart) lastCommentTime = System.currentTimeMillis();

        ContentRangeRequest contentRangeRequest = new ContentRangeRequest(contentId, lastCommentTime, PAGE_SIZE);
        // commentsLoading stays set until onGetCommentsEventSuccess or onGetCommentsEventFailure
        // clears it.
        ApiClient.INSTANCE.markCommentsRead(contentRangeRequest);
    }

    @Override
    public void onUserClicked(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
    }

    @Override
    public void onHashtagClicked(String hashtag) {
        Intent intent = new Intent(this, SearchResultsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, hashtag);
        intent.putExtra("extra_query_type", SearchResultsActivity.SearchType.HASHTAG);
        startActivity(intent);
    }
}
