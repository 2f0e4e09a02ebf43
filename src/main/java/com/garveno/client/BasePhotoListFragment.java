/*
 * Abstract fragment that shows a paged list of photos in a RecyclerView, with a placeholder panel
 * for the loading, error and custom states. Subclasses supply the layout, the adapter and the page
 * loading. onCreateView wires a SingleVRViewLinearLayoutManager and a scroll listener that snaps
 * rows to the centre, shows the loading footer and requests page 0. The layout manager reports the
 * selected row through PositionListener, and the adapter's ad offset stores it. Paging state and
 * the loading flag live here for subclasses to drive. showState and showLoading post their view
 * changes through a Handler bound to the looper of the thread that built the fragment.
 */
package com.garveno.client;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.feed.PhotoListAdapter;
import fragment.BaseFragment;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePhotoListFragment extends BaseFragment implements SingleVRViewLinearLayoutManager.PositionListener {
   /* Layout id for fragment. */
   abstract int getLayoutId(); 

   /* Create adapter for photo list. */
   abstract PhotoListAdapter createAdapter();  

   /* Load the given page of photos. */
   abstract void loadPage(int page); 

   protected RecyclerView photoList;

   protected PhotoListAdapter photoAdapter;

   private TextView messageText;

   private Button actionButton;

   private ProgressBar loadingProgress;

   private TextView headlineText;

   /**
    * Panel holding the progress bar, headline, message and action button. It is shown until
    * showPhotoList hides it.
    */
   View emptyView;

   /**
    * Kept in a field so onDestroyView can remove the same listener instance it added.
    */
   RecyclerView.OnScrollListener scrollListener;
   ArrayList<Photo> photos = new ArrayList<Photo>();

   // Thread safe flag to lock loading when in progress.
   protected final AtomicBoolean loading = new AtomicBoolean(false);
   /**
    * Paging state. resetPaging returns it to offset 0 with the end of the list not yet reached.
    */
   int nextOffset = 0;
   boolean reachedEnd = false;

   /**
    * Created with the fragment, so posted runnables run on the looper of the constructing thread.
    */
   protected Handler handler = new Handler();

    /**
     * Last scroll state seen. onScrollStateChanged compares it with the new state to catch the
     * settle-to-idle transition.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        photoList = (RecyclerView) view.findViewById(R.id.photo_list);
        ((SimpleItemAnimator) photoList.getItemAnimator()).setSupportsChangeAnimations(false);
       
        initEmptyView(view);

        photoAdapter = createAdapter();

       // This fragment is passed as the PositionListener, so row selections come back through
       // onPositionSelected and getCurrentPosition.
       SingleVRViewLinearLayoutManager layoutManager = new 
                SingleVRViewLinearLayoutManager(getContext(), (int) ScreenUtils.dpToPx(198), this);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);

        
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // A fling goes DRAGGING, SETTLING, then IDLE, and only the SETTLING to IDLE step
                // snaps here. A drag released without a fling goes DRAGGING to IDLE and is snapped
                // by onScrolled instead.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && state == RecyclerView.SCROLL_STATE_IDLE) {
                    SingleVRViewLinearLayoutManager layoutManager = (SingleVRViewLinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.snapToCenter();
                }

                // Updated after the check, because the check needs the previous state.
                scrollState = state;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While a fling settles, the per-step snap is skipped so the fling can finish. The
                // single snap then comes when it reaches idle.
                if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                    SingleVRViewLinearLayoutManager layoutManager = (SingleVRViewLinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.snapToCenter();
                }
            }
        };
        photoList.addOnScrollListener(scrollListener);

        // Needs the adapter created above. The footer row is visible before the first page
        // arrives.
        enableLoadingRows();
        loadPage(0);

        return view; 
    }


    protected void initEmptyView(View view) {

        emptyView = view.findViewById(R.id.photo_list_empty_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.empty_list_loading_photos);
        headlineText = (TextView) view.findViewById(R.id.empty_list_headline);
        messageText = (TextView) view.findViewById(R.id.empty_list_text);
        actionButton = (Button) view.findViewById(R.id.empty_list_button);
        // Hidden until showState receives both an action text and a listener.
        actionButton.setVisibility(View.GONE);

        headlineText.setText(getString(R.string.list_loading_title));
        messageText.setText("");
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showLoadingError() {
        showState(getString(R.string.whoops),
                 getString(R.string.loading_error), 
                 null, null);
    }

    /**
     * The button appears only when actionText and actionListener are both non-null, and a null in
     * either hides it. The panel's own visibility and the list's visibility are left as they are.
     */
    protected void showState(final String headline, final String message, 
            final String actionText, final View.OnClickListener actionListener) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.GONE);
                headlineText.setText(headline);
                messageText.setText(message);

                if (actionText != null && actionListener != null) {
                    actionButton.setText(actionText);
                    actionButton.setOnClickListener(actionListener);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets only the spinner, headline and an empty message, and leaves the action button's
     * visibility unchanged.
     */
    protected void showLoading(final String headline) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.VISIBLE);
                headlineText.setText(headline);
                messageText.setText("");
            }
        });
    }

    protected boolean isLoading() {
        return loading.get();
    }

  
    public void resetPaging() {
        this.nextOffset = 0;
        this.reachedEnd = false;
    }

   /**
    * The selected row is stored as the adapter's ad offset before the subclass hook runs.
    */
   @Override
    public void onPositionSelected(int position) {

        photoAdapter.setAdOffset(position);
        onScrolled(position);
    }

    /**
     * Called with each newly selected row position. Subclasses may override.
     */
    public void onScrolled(int position) {
    }

    /**
     * Reads back from the adapter, so the adapter holds the only copy of the selected position.
     */
    @Override
    public int getCurrentPosition() {
        return photoAdapter.getAdOffset();
    }

   public void showLoadingView() {

        // INVISIBLE rather than GONE keeps the list's place in the layout while the panel covers
        // it.
        photoList.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showPhotoList() {

        // Acts only while the list is hidden, so calling this after every loaded page changes
        // nothing once the list is showing.
        if (photoList.getVisibility() != View.VISIBLE) {
            photoList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the reference is cleared below, since the listener cannot be found once
        // photoList is null.
        photoList.removeOnScrollListener(scrollListener);
        super.onDestroyView();

        photoList = null;
        scrollListener = null;
        photoAdapter = null;

        emptyView = null;
        loadingProgress = null;
        headlineText = null;
        messageText = null;
        actionButton = null;
    }

    public void enableLoadingRows() {
        photoAdapter.setFooterShown(true); 
    }

    public void disableLoadingRows() {
        photoAdapter.setFooterShown(false);
    }

   public void scrollToTop() {
        // Animates back to row 0 instead of jumping there.
        photoList.smoothScrollToPosition(0);
    }
}
