/*
 * Binds each photo in the feed to a row and wires every control on that row to an action. For each
 * row, bindPhoto loads the image through a Fresco controller whose listener resizes the view to
 * the image's aspect ratio. It attaches click handlers that reach the host context: it casts the
 * context to UserClickListener and UserActionListener, and casts it to BaseActivity for the
 * options dialog and for sharing. Comment previews, like and comment counts and the distance text
 * are refilled on every bind, because holders are reused. The footer row is a loading entry and no
 * header row is created.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garveno.client.BaseActivity;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garveno.client.R;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.UserActionListener;
import com.garveno.client.UserListActivity;
import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.Comment;
import com.garveno.client.global.Photo;
import com.garveno.client.imagezoom.GestureZoomImageActivity;
import com.garveno.client.BasePhotoListFragment;
import com.garveno.client.FlagPhotoDialogFragment;
import com.garveno.client.utils.LocationUtil;
import com.garveno.client.utils.ScreenUtils;
import com.garveno.client.utils.TextLinkifier;
import com.garveno.client.utils.TimeUtils;

import app.api.model.LikeContentRequest;
import app.api.model.UserIdRequest;
import download.ImageFileDownloader;
import app.invite.InviteShareHelper;
import app.network.ApiClient;
import search.SearchHistory;
import app.support.IntentFactory;

/**
 * Feed adapter that adds rendering and click handling for photo rows on top of the list mechanics
 * of PhotoListAdapter.
 */
@SuppressLint("NewApi")
public class PhotoFeedAdapter extends PhotoListAdapter {

    /**
     * Controls, in bindPhoto, whether the follow button can show and whether a follow listener is
     * attached.
     */
    private boolean showFollow = false;
    /**
     * When set, rows show the user info container instead of the photo action button.
     */
    private boolean gridMode = false;

    /**
     * Implemented by the host context; receives the author's user id when the name, the avatar,
     * the distance text or the direction button is tapped.
     */
    public interface UserClickListener {
        void onUserClick(String userId);
    }

    private UserClickListener userClickListener;

    /**
     * Passed to TextLinkifier so that links in a photo description can report back to the host.
     */
    private UserActionListener hostActivity;

    /**
     * Both interface casts run here, so a context that lacks either interface throws
     * ClassCastException when the adapter is constructed, not later on a click.
     */
    public PhotoFeedAdapter(Context context, final BasePhotoListFragment fragment, boolean showFollow,
                            boolean forceGridLayout) {
        super(context, fragment);

        this.userClickListener = (UserClickListener) context;
        this.hostActivity = (UserActionListener) context;
        this.showFollow = false;
        this.gridMode = forceGridLayout;
    }

    /**
     * Sets the width to match the parent and lets height follow the aspect ratio, computed as
     * width divided by height; a 1080x720 image gives 1.5, so a 360px-wide view becomes 240px
     * tall. A null info leaves the layout untouched.
     */
    private void sizeViewToImage(SimpleDraweeView draweeView, ImageInfo info) {
        if (info != null) {
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            float ar = (float) info.getWidth() / info.getHeight();
            draweeView.setAspectRatio(ar);
        }
    }

    /**
     * Loads the photo into the view through a controller and also subscribes to the decoded fetch
     * on the UI thread, releasing its result.
     */
    private void loadImage(final SimpleDraweeView photoImage, final Uri displayUri) {

        // The final-image callback resizes the view once real dimensions are known; the
        // intermediate callback only defers to the base behaviour.
        final BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                handleIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                handleFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                sizeViewToImage(photoImage, imageInfo);
            }

            public void handleIntermediateImage(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }

        };

        // Gives the view a 250dp floor so the row keeps a visible area before any image dimensions
        // have arrived.
        photoImage.setMinimumHeight((int) ScreenUtils.dpToPx(250));

        ImageRequest request = ImageRequest.fromUri(displayUri);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // A second, independent decoded fetch of the same request, with its own subscriber; the
        // controller below does the actual display.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(
                        request,
                        GarvenoApplication.getContext());
        DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Intermediate results are ignored, so only the final reference is taken
                        // and closed; closing it avoids holding the decoded image beyond this
                        // callback.
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            // Closing the reference releases the decoded bitmap.
                            CloseableReference.closeSafely(imageReference);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                };
        // The UI-thread immediate executor runs the subscriber callbacks on the main thread.
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());

        // The builder gets both the URI and the explicit request, and the listener is attached so
        // the final image triggers sizeViewToImage.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(displayUri)
                .setControllerListener(controllerListener)
                .setImageRequest(request)
                .build();

        photoImage.setController(controller);
    }

    /**
     * Called for every visible row, including recycled holders, so every view state is set
     * explicitly on both branches rather than assumed from the layout.
     */
    @Override
    public void bindPhoto(int position, PhotoViewHolder holder, final Photo photo) {
        loadImage(holder.photoImage, photo.uri);

        openFullImage(holder.photoImage, photo);

        bindLikeToggle(holder, photo);

        AvatarUtils.loadAvatar(holder.authorAvatar, photo.userId);

        // An author who is already in the followee handles shows as checked and disabled, so the
        // user can't toggle them again.
        boolean isFriend = AppSession.INSTANCE.followeeHandles.contains(photo.userId);
        // Detaching the old listener first matters with recycled holders: otherwise setChecked
        // would fire the previous row's listener and could send a follow request for the previous
        // photo's author.
        holder.followButton.setOnCheckedChangeListener(null);
        holder.followButton.setChecked(isFriend);
        if (isFriend) {
            holder.followButton.setEnabled(false);
        } else {
            holder.followButton.setEnabled(true);
        }
        holder.infoLayout.setVisibility(View.VISIBLE);

        // The follow button is hidden on the user's own photos even when follow display is on.
        if (showFollow && !photo.userId.equals(AppSession.INSTANCE.getUserId())) {
            holder.followButton.setVisibility(View.VISIBLE);
        } else {
            holder.followButton.setVisibility(View.GONE);
        }

        if (gridMode) {
            holder.userInfoContainer.setVisibility(View.VISIBLE);
            holder.photoActionButton.setVisibility(View.GONE);
        } else {
            holder.userInfoContainer.setVisibility(View.GONE);
            holder.photoActionButton.setVisibility(View.VISIBLE);
        }

        holder.userNameText.setText(photo.displayName);

        // LinkMovementMethod is needed for the clickable spans produced by linkify to respond to
        // taps; an empty or null description hides the view.
        if (photo.description != null && !photo.description.isEmpty()) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(TextLinkifier.linkify(context, photo.description, hostActivity));
            holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.descriptionText.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        String dateStr = TimeUtils.getRelativeTime(context, photo.timestampMillis);
        holder.dateText.setText(dateStr);

        holder.userActionButton.setVisibility(View.VISIBLE);

        // Captured because inside the anonymous listeners `this` refers to the listener, while the
        // dialog needs the adapter.
        final PhotoFeedAdapter adapter = this;

        // Both the user action and photo action buttons open the same options dialog; the cast
        // requires the context to be a BaseActivity.
        holder.userActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlagPhotoDialogFragment dialog =
                        FlagPhotoDialogFragment.newInstance(context, photo, adapter);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "options");
            }
        });

        holder.photoActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlagPhotoDialogFragment dialog =
                        FlagPhotoDialogFragment.newInstance(context, photo, adapter);
                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "options");
            }
        });

        if (showFollow) {
            holder.followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked acts; unchecking sends nothing, and no request goes
                    // out if the author is already a followee.
                    if (!isChecked) {
                        return;
                    }
                    if (!AppSession.INSTANCE.followeeHandles.contains(photo.userId)) {
                        UserIdRequest request = new UserIdRequest(photo.userId);
                        ApiClient.INSTANCE.follow(request);
                    }
                }
            });
        }

        holder.userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickListener.onUserClick(photo.userId);
            }
        });

        holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickListener.onUserClick(photo.userId);
            }
        });

        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 1 and 5 pick different strings.
        if (photo.likeCount > 0) {
            String likeCountText = context.getResources().getQuantityString(
                    R.plurals.like_count_plural, photo.likeCount, photo.likeCount);
            holder.likeCountText.setText(likeCountText);
            holder.likeCountText.setVisibility(View.VISIBLE);
        } else {
            holder.likeCountText.setVisibility(View.GONE);
        }

        holder.likeCountText.setVisibility(View.GONE);

        // Opens the user list in likes mode for this content, passing the author id as well.
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserListActivity.class);
                intent.putExtra("user_list_mode_extra", UserListActivity.UserListMode.LIKES);
                intent.putExtra("content_id_extra", photo.contentId);
                intent.putExtra("author_id_extra", photo.userId);
                context.startActivity(intent);
            }
        });

        //Add comments
        holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(IntentFactory.photoCommentsIntent(context, photo.contentId));
            }
        });


        // Recycled holders still hold the previous photo's previews, so the container is emptied
        // before refilling.
        holder.commentsLayout.removeAllViews();

        // With zero comments the label is the plain comment string; with one or more it becomes
        // the plural with the count.
        String commentsCountText = context.getResources().getString(R.string.comment);
        if (photo.commentCount > 0) {
            commentsCountText = context.getResources().getQuantityString(
                    R.plurals.view_comments_plural, photo.commentCount, photo.commentCount);
        }

        holder.commentsCountText.setText(commentsCountText);

        // show at most two comment previews
        int commentItemCount = 0;
        for (Comment comment : photo.comments) {
            // After indices 0 and 1 have been added the counter is 2, so the third iteration
            // breaks.
            if (commentItemCount > 1) {
                break;
            }

            // add to comment name lookup
            SearchHistory.saveUser(comment.getUserId(), comment.getDisplayName());

            // Inflated without a parent; it is attached by addView below.
            View commentEntryView = inflater.inflate(R.layout.comment_preview_list_entry, null);

            CircularImageView avatarImageView = (CircularImageView)commentEntryView.findViewById(R.id.comment_avatar);
            // Reads back the name just saved, so the preview shows whatever the lookup holds for
            // that user id.
            String commentUserName = SearchHistory.displayName(comment.getUserId());
            AvatarUtils.loadAvatar(avatarImageView, comment.getUserId());

            TextView textView = (TextView) commentEntryView.findViewById(R.id.comment_span_text);

            // The name and the text are joined by a space before linkifying; for name "ab" and
            // text "hi" the string is "ab hi" and the bold span covers offsets 0 to 2, exactly the
            // name.
            SpannableString commentSpan = TextLinkifier.linkify(context, commentUserName + " " + comment.getText(), null);

            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            commentSpan.setSpan(bss, 0, commentUserName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(commentSpan);

            holder.commentsLayout.addView(commentEntryView);

            commentItemCount++;
        }

        // Tapping the count opens the same comments screen as tapping the preview area.
        holder.commentsCountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(IntentFactory.photoCommentsIntent(context, photo.contentId));
            }
        });

        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the encoded file bytes rather than a bitmap, so it uses
                // fetchEncodedImage with progressive rendering off.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(photo.uri)
                        .setProgressiveRenderingEnabled(false)
                        .build();

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                        imagePipeline.fetchEncodedImage(
                                imageRequest,
                                context);

                final DataSubscriber dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onFailureImpl(DataSource dataSource) {

                    }

                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        // Only the finished result is used; a null result ends the share quietly.
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                        if (imageReference == null) {
                            return;
                        }
                        PooledByteBuffer buffer = imageReference.get();

                        Uri imageUri = null;

                        try {
                            // The bytes are streamed into a file by ImageFileDownloader, and the
                            // resulting URI is handed to the share helper; any failure there shows
                            // a loading-error toast.
                            PooledByteBufferInputStream stream = new PooledByteBufferInputStream(buffer);
                            try {
                                imageUri = ImageFileDownloader.fromStream(stream);

                                InviteShareHelper.INSTANCE.sharePhoto((BaseActivity) context, photo, imageUri);
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.loading_error, Toast.LENGTH_SHORT).show();
                            } finally {
                                // The stream is closed before the outer finally releases the
                                // pooled buffer it reads from.
                                Closeables.closeQuietly(stream);
                            }
                        } catch (Exception e) {
                        } finally {
                            // Runs on every path after a non-null result, so the pooled buffer is
                            // returned even when writing or sharing throws.
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                };

                dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
            }
        });

        String strCoords = photo.location;

        // The distance text is derived from the photo's raw location string.
        String distanceText = LocationUtil.getDistanceText(context, strCoords);
        holder.distanceText.setText(distanceText);

        // The distance text and the direction button both route to the author through the same
        // click listener.
        bindUserClick(holder.distanceText, photo.userId);
        bindUserClick(holder.directionButton, photo.userId);
    }

    /**
     * Wires any view so that a tap reports the given user id to the host's UserClickListener.
     */
    private void bindUserClick(View button, final String userId) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickListener.onUserClick(userId);
            }
        });
    }

    /**
     * The whole Photo travels as an intent extra, which requires Photo to be Parcelable or
     * Serializable for putExtra to accept it.
     */
    private void openFullImage(SimpleDraweeView imageView, final Photo photo) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GestureZoomImageActivity.class);
                intent.putExtra("bundle_display_photo", photo);
                context.startActivity(intent);
            }
        });
    }

    /**
     * A click sends the inverse of the photo's current liked flag, so a liked photo sends false;
     * the flag itself is not changed in this method.
     */
    protected void bindLikeToggle(PhotoViewHolder holder, final Photo photo) {
        holder.likeButton.setEnabled(true);
        holder.likeButton.setVisibility(View.VISIBLE);
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentId = photo.contentId;
                boolean liked = !photo.liked;

                LikeContentRequest request = new LikeContentRequest(contentId, liked);
                ApiClient.INSTANCE.likeContent(request);
            }
        });
        holder.likeButton.setChecked(photo.liked);
        holder.likeButton.setVisibility(View.GONE);
    }

    /**
     * Inflated against the parent for layout params but not attached (false), since the list
     * attaches footer rows itself.
     */
    @Override
    protected FooterViewHolder createFooterViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list_entry, parent, false);
        return new LoadingViewHolder(rootView);
    }

    /**
     * Returns null; no header row is created.
     */
    @Override
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    void bindHeader(int position, HeaderViewHolder holder) {
    }

    /**
     * Footer holder for the loading row; it adds nothing to FooterViewHolder.
     */
    public static final class LoadingViewHolder extends FooterViewHolder {

        public LoadingViewHolder(View rootView) {
            super(rootView);
        }
    }
}
