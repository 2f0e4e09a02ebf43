/*
 * An abstract RecyclerView adapter that shows a list of photos and native ads. The list can have a
 * header row at adapter position 0 and a footer row after the last item. Photo and NativeAd
 * objects share one list, and an adapter position becomes a list index by subtracting one when a
 * header is shown. getItemViewType returns 0 for the header, 1 for a photo, 2 for the footer and 3
 * for an ad, and onCreateViewHolder switches on that code. Calls that add or remove rows, except
 * insertAd, then call refreshEmptyState, which tells the listener fragment to show either the list
 * or the loading view.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.R;
import com.garveno.client.BasePhotoListFragment;
import com.garveno.client.FollowCheckBox;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.AppInfoUtils;
import com.garveno.client.utils.AppInfoUtils.ChatApp;
import com.garveno.client.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Photos and ads in display order, without header or footer rows; list index equals adapter
     * position minus one while a header is shown.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    /**
     * The header and footer flags only add rows while items is non-empty (see getItemCount).
     */
    private volatile boolean hasHeader = false;
    private volatile boolean hasFooter = false;
    /**
     * List index of the last ad placed by insertAd, or -1 when none has been placed since
     * construction or the last replacePhotos.
     */
    private volatile int adPosition = -1;
    /**
     * insertAd places the ad at list index adOffset + 1. While a header is shown, a value of 0 is
     * raised to 1 by setHeaderShown and setAdOffset.
     */
    private int adOffset = 0;
    protected Context context;
    /**
     * Receives showPhotoList, showLoadingView and scrollToTop callbacks.
     */
    protected BasePhotoListFragment listener;

    public PhotoListAdapter(Context context, BasePhotoListFragment listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        // Codes match getItemViewType. An unknown code falls through every case and returns null.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch( viewType ) {
            case 0:
                viewHolder = createHeaderViewHolder(parent);
                break;
            case 1:
                // Passing false uses parent only for layout params, since RecyclerView attaches
                // the row itself.
                view = LayoutInflater.from(parent.getContext()).inflate(this.getPhotoLayoutRes(), parent, false);
                viewHolder = new PhotoViewHolder(view);
                break;
            case 2:
                viewHolder = createFooterViewHolder(parent);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(this.getAdLayoutRes(), parent, false);
                viewHolder = new AdViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position ) {
        // Dispatch goes by holder class, so the subclass holders from createHeaderViewHolder and
        // createFooterViewHolder must extend HeaderViewHolder and FooterViewHolder.
        if( holder instanceof HeaderViewHolder ) {
            bindHeader( position, (HeaderViewHolder) holder);
        } else if( holder instanceof FooterViewHolder ) {
            // The footer needs no binding
        } else if( holder instanceof PhotoViewHolder ) {
            // With a header, position 3 reads items[2].
            Photo photo = (Photo) items.get(position - (hasHeader ? 1 : 0));
            bindPhoto( position, (PhotoViewHolder) holder, photo );
        } else if( holder instanceof AdViewHolder ) {
            NativeAd ad = (NativeAd)items.get(position - (hasHeader ? 1 : 0));
            bindAd( ad, (AdViewHolder)holder );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads){
        // Payloads are ignored and every partial update rebinds the whole row, including the
        // notifyItemChanged(..., false) calls below.
        onBindViewHolder(holder, position);
    }

    /**
     * Fills an ad row from the NativeAd, hides the description and social-context lines when the
     * ad gives null for them, then swaps in a fresh AdChoicesView and registers the click targets.
     */
    void bindAd( NativeAd ad, AdViewHolder holder ) {
        holder.mediaView.setNativeAd(ad);

        String callToAction = ad.getAdCallToAction();
        String title = ad.getAdTitle();
        NativeAd.Image adIcon = ad.getAdIcon();

        holder.adTitleText.setText(title);
        holder.ctaButton.setText(callToAction);
        holder.adIconView.setImageURI(adIcon.getUrl());

        String body = ad.getAdBody();
        String socialContext = ad.getAdSocialContext();
        // Visibility is set on both branches because a recycled holder may keep GONE or VISIBLE
        // from an earlier ad.
        if (body != null) {
            holder.adDescText.setText(body);
            holder.adDescText.setVisibility(View.VISIBLE);
        } else {
            holder.adDescText.setVisibility(View.GONE);
        }
        if (socialContext != null) {
            holder.socialContextText.setText(socialContext);
            holder.socialContextText.setVisibility(View.VISIBLE);
        } else {
            holder.socialContextText.setVisibility(View.GONE);
        }

        // Add adChoices icon, in place of the one an earlier bind of this holder added
        if (holder.adContainer.getChildAt(0) instanceof AdChoicesView) holder.adContainer.removeViewAt(0);
        AdChoicesView adChoicesView = new AdChoicesView(GarvenoApplication.getContext(), ad, false);
        RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adChoicesParams.setMargins((int) ScreenUtils.dpToPx(8f), (int)ScreenUtils.dpToPx(12f), (int)ScreenUtils.dpToPx(8f), 0);
        adChoicesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adChoicesView.setLayoutParams(adChoicesParams);
        // Index 0 is where the removal check above looks on the next bind of this holder.
        holder.adContainer.addView(adChoicesView, 0);

        // Register the media view, title, icon and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.mediaView);
        clickableViews.add(holder.adTitleText);
        clickableViews.add(holder.adIconView);
        clickableViews.add(holder.ctaButton);
        // Ties the whole container to this ad; only the four listed views take clicks.
        ad.registerViewForInteraction(holder.adContainer, clickableViews);
    }

    /**
     * Returns early on no change so the same row is not inserted or removed twice.
     */
    public void setHeaderShown( boolean hasHeader ) {
        if( this.hasHeader == hasHeader ) {
            return;
        }

        this.hasHeader = hasHeader;
        // An empty list counts no header (getItemCount), so then no row comes or goes.
        if( hasHeader ) {
            if( !items.isEmpty() ) notifyItemInserted(0);
            // Hiding the header later does not lower adOffset back to 0.
            if( adOffset == 0 ) adOffset = 1;
        } else if( !items.isEmpty() ) {
            notifyItemRemoved(0);
        }
        refreshEmptyState();
    }

    public int getAdOffset() {
        return adOffset;
    }

    /**
     * Applies the same rule as setHeaderShown: with a header shown, 0 becomes 1. Only the header
     * flag at call time is checked.
     */
    public void setAdOffset(int offset) {
        adOffset = offset;
        if( this.hasHeader && offset == 0 ) adOffset = 1;
    }

    public void setFooterShown( boolean hasFooter ) {
        if( this.hasFooter == hasFooter ) {
            return;
        }

        this.hasFooter = hasFooter;
        // The footer sits right after the last item, e.g. header plus 5 items puts it at position
        // 6. An empty list counts no footer, so then no row comes or goes.
        int pos = items.size() + (this.hasHeader ? 1 : 0);
        if( hasFooter ) {
            if( !items.isEmpty() ) notifyItemInserted( pos );
        } else if( !items.isEmpty() ) {
            notifyItemRemoved( pos );
        }
        refreshEmptyState();
    }

    @Override
    public int getItemViewType( int position ) {
        // The header check runs first, then the footer. With header, 5 items and footer (7 rows),
        // position 6 is the footer and position 3 maps to items[2].
        if( hasHeader && position == 0 ) {
            return 0;
        } else if( hasFooter && getItemCount() - 1 == position ) {
            return 2;
        }

        // Any item that is not a NativeAd is treated as a photo.
        Object o = items.get(position - (hasHeader ? 1 : 0));
        if( o instanceof NativeAd ) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows even when the header or footer flag is set. For example,
        // header plus footer with 0 items gives 0, and with 2 items gives 4.
        int size = items.size();
        if( size > 0 ) {
            return size + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
        }

        return 0;
    }

    /**
     * Subclasses fill header and photo rows; position is the adapter position, not the list index.
     */
    abstract void bindHeader( int position, HeaderViewHolder holder );
    abstract void bindPhoto( int position, PhotoViewHolder holder, Photo photo );

    /**
     * Overridable layout for photo rows. It must contain the ids PhotoViewHolder looks up.
     */
    protected int getPhotoLayoutRes() {
        return R.layout.photo_list_entry;
    }

    /**
     * Overridable layout for ad rows. It must contain the ids AdViewHolder looks up.
     */
    protected int getAdLayoutRes() {
        return R.layout.photo_list_ad_entry;
    }

    protected abstract HeaderViewHolder createHeaderViewHolder( ViewGroup parent );

    protected abstract FooterViewHolder createFooterViewHolder( ViewGroup parent );

    /**
     * Zero rows, which happens only when items is empty, shows the loading view instead of an
     * empty list.
     */
    public void refreshEmptyState() {
        if( getItemCount() > 0 ) {
            listener.showPhotoList();
        } else {
            listener.showLoadingView();
        }
    }

    /**
     * Inserts at list index 0, notifies, and asks the listener to scroll up so the new photo is
     * seen.
     */
    public void prependPhoto( Photo photo ) {
        items.add(0, photo);
        // The photo's row follows the header, when one is shown.
        notifyItemInserted(hasHeader ? 1 : 0);
        refreshEmptyState();
        listener.scrollToTop();
    }

    public void appendPhotos( List<Photo> photos ) {
        // The new rows start where the footer was, e.g. header plus 5 items plus footer gives 7,
        // minus 1 leaves 6. An empty list counts no footer, and the rows it gains then take in
        // the header and footer that it did not count.
        int before = getItemCount();
        int count = before;
        if( hasFooter && !items.isEmpty() ) {
            count -= 1;
        }
        // The range size is the change in getItemCount. Empty with header and footer plus 3 photos
        // gives before 0 and after 5, so 5 rows are inserted at 0. With header, 5 items and footer
        // plus 2 photos, 2 rows are inserted at 6.
        items.addAll( photos );
        notifyItemRangeInserted(count, getItemCount() - before);
        refreshEmptyState();
    }

    /**
     * Scans every item, skipping ads and photos with null contentId, and updates each photo whose
     * contentId matches. The loop does not stop at the first match.
     */
    public void updateDescription( String id, String description ) {
        for( int i = 0 ; i < items.size() ; i++ ) {
            Object o = items.get(i);
            if( o instanceof Photo ) {
                Photo p = (Photo)o;
                if (p.contentId != null && p.contentId.equals(id)) {
                    p.description = description;
                    notifyItemChanged(i + (hasHeader ? 1 : 0), false);
                }
            }
        }
    }

    /**
     * Matches by contentId. The notified position is the removed index plus one when a header is
     * shown, and refreshEmptyState switches to the loading view if the list is now empty.
     */
    public void removePhoto( String id ) {
        for( int i = 0 ; i < items.size() ; i++ ) {
            Object o = items.get(i);
            if( o instanceof Photo ) {
                Photo p = (Photo)o;
                if (p.contentId != null && p.contentId.equals(id)) {
                    items.remove(p);
                    notifyItemRemoved(i + (hasHeader ? 1 : 0));
                }
            }
        }
        refreshEmptyState();
    }

    /**
     * Stores the new like state and count on matching photos, then asks for a rebind so bindPhoto
     * redraws them.
     */
    public void updateLike( String contentId, boolean liked, int likeCount ) {
        for( int i = 0 ; i < items.size() ; i++ ) {
            Object o = items.get(i);
            if( o instanceof Photo ) {
                Photo p = (Photo)o;
                // The like state goes to liked and the count is stored in the photo's likeCount
                // field.
                if (p.contentId != null && p.contentId.equals(contentId)) {
                    p.liked = liked;
                    p.likeCount = likeCount;
                    notifyItemChanged(i + (hasHeader ? 1 : 0), false);
                }
            }
        }
    }

    /**
     * Stores the flag on each photo with a matching contentId and rebinds its row.
     */
    public void updateFlagged( String contentId, boolean flagged ) {
        for( int i = 0 ; i < items.size() ; i++ ) {
            Object o = items.get(i);
            if( o instanceof Photo ) {
                Photo p = (Photo)o;
                if (p.contentId != null && p.contentId.equals(contentId)) {
                    p.flagged = flagged;
                    notifyItemChanged(i + (hasHeader ? 1 : 0), false);
                }
            }
        }
    }

    /**
     * Stores nothing; it only requests a rebind of each photo row whose userId matches, so
     * bindPhoto redraws it.
     */
    public void refreshUser(String userId, boolean liked ) {
        for( int i = 0 ; i < items.size() ; i++ ) {
            Object o = items.get(i);
            if( o instanceof Photo ) {
                Photo p = (Photo)o;
                if (p.userId != null && p.userId.equals(userId)) {
                    notifyItemChanged(i + (hasHeader ? 1 : 0), false);
                }
            }
        }
    }

    /**
     * Replaces the whole list and forgets any ad position. notifyDataSetChanged is used because no
     * per-row diff is computed.
     */
    public void replacePhotos( List<Photo> photos, boolean ad ) {
        items.clear();
        items.addAll(photos);
        adPosition = -1;

        notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Returns -1 until insertAd runs, and again after replacePhotos.
     */
    public int getAdPosition() {
        return adPosition;
    }
    /**
     * Requires items to hold at least adOffset + 1 entries, or items.add throws
     * IndexOutOfBoundsException. With a header and adOffset 1, the ad goes to list index 2, which
     * is adapter position 3. It does not call refreshEmptyState.
     */
    public void insertAd(NativeAd ad) {
        adPosition = adOffset + 1;
        items.add(adPosition, ad);
        // Its adapter position follows the header, when one is shown.
        notifyItemInserted(adPosition + (hasHeader ? 1 : 0));
    }

    /**
     * Base type that onBindViewHolder recognises as the header; subclasses supply the view and
     * bind it in bindHeader.
     */
    public static abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Base type that onBindViewHolder recognises as the footer; the footer is never bound.
     */
    public static abstract class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up the ad row's views once per inflated row so that bindAd can reuse them on every
     * rebind.
     */
    static final class AdViewHolder extends RecyclerView.ViewHolder {
        ViewGroup adContainer;
        CircularImageView adIconView;
        MediaView mediaView;
        TextView adTitleText;
        TextView adDescText;
        TextView sponsorText;
        Button ctaButton;
        TextView socialContextText;

        AdViewHolder( View v ) {
            super(v);

            adContainer = (ViewGroup) v.findViewById(R.id.ad_container);
            mediaView = (MediaView) v.findViewById(R.id.native_cover_media_view);
            adIconView = (CircularImageView) v.findViewById(R.id.native_ad_icon);
            adTitleText = (TextView) v.findViewById(R.id.native_ad_title);
            sponsorText = (TextView) v.findViewById(R.id.native_ad_sponsor_text);
            ctaButton = (Button) v.findViewById(R.id.native_cta_button);
            adDescText = (TextView) v.findViewById(R.id.native_ad_desc);
            socialContextText = (TextView) v.findViewById(R.id.native_ad_social_context);
        }
    }

    /**
     * Public fields give subclasses direct access to each view in bindPhoto.
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        public View userInfoContainer;
        public CircularImageView authorAvatar;
        public SimpleDraweeView photoImage;
        public RelativeLayout infoLayout;
        public TextView userNameText;
        public TextView descriptionText;
        public TextView dateText;
        public TextView likeCountText;
        public TextView distanceText;
        public ImageButton directionButton;

        public FollowCheckBox followButton;
        public CheckBox likeButton;
        public ImageButton userActionButton;
        public ImageButton photoActionButton;

        public View commentsContainer;
        public ViewGroup commentsLayout;
        public TextView commentsCountText;
        public View commentsCountContainer;
        public TextView shareText;
        public View shareContainer;

        public PhotoViewHolder(View v) {
            super(v);

            authorAvatar = (CircularImageView) v.findViewById(R.id.author_avatar);
            photoImage = (SimpleDraweeView) v.findViewById(R.id.photo_image_view);
            followButton = (FollowCheckBox) v.findViewById(R.id.follow_button);
            likeButton = (CheckBox) v.findViewById(R.id.like_button);

            distanceText = (TextView) v.findViewById(R.id.photo_info_distance_away);
            directionButton = (ImageButton) v.findViewById(R.id.direction_button);

            userInfoContainer = v.findViewById(R.id.photo_user_info_container);
            infoLayout = (RelativeLayout) v.findViewById(R.id.uploaded_photo_info);
            userNameText = (TextView) v.findViewById(R.id.photo_info_user);
            descriptionText = (TextView) v.findViewById(R.id.photo_info_description);
            dateText = (TextView) v.findViewById(R.id.photo_info_date);
            likeCountText = (TextView) v.findViewById(R.id.photo_info_like_count);
            userActionButton = (ImageButton) v.findViewById(R.id.user_action_button);
            photoActionButton = (ImageButton) v.findViewById(R.id.photo_action_button);

            commentsContainer = v.findViewById(R.id.photo_comments_container);
            commentsLayout = (ViewGroup) v.findViewById(R.id.photo_info_comments);
            commentsCountText = (TextView) v.findViewById(R.id.photo_comments_count);

            shareText = (TextView) v.findViewById(R.id.photo_info_share);
            commentsCountContainer = v.findViewById(R.id.photo_comments_count_container);
            shareContainer = v.findViewById(R.id.photo_info_share_container);

            // The share icon is chosen once per holder, when it is created. It defaults to
            // share_mini and switches to mini_wa when AppInfoUtils.isAppInstalled(ChatApp.WA)
            // returns true.
            Drawable shareDrawable = shareText.getResources().getDrawable(R.drawable.share_mini);
            if (AppInfoUtils.isAppInstalled(ChatApp.WA)){
                shareDrawable = shareText.getResources().getDrawable(R.drawable.mini_wa);
            }
            shareText.setCompoundDrawablesWithIntrinsicBounds(shareDrawable, null, null, null);
        }
    }
}
