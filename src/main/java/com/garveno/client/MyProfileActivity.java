/*
 * Shows the signed-in user's profile screen: a toolbar, a MyProfileFragment, a collage button and
 * a banner for photo uploads. The collage button asks for storage permission, then checks that the
 * profile is complete before opening GalleryComposerActivity. A permission grant opens the gallery
 * through onRequestPermissionsResult instead. Publish events from EventBus, handled on the main
 * thread, drive the banner using two sources: ApiClient.INSTANCE.pendingPhotoUris and the
 * pendingPhotos map of drafts whose publish failed. Tapping the banner republishes those failed
 * drafts, but only once pendingPhotoUris is empty.
 */
package com.garveno.client;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.action.PayloadAction;
import app.action.PayloadHolder;
import app.action.PayloadRequest;
import app.feed.PhotoFeedAdapter;
import app.network.ApiClient;
import app.support.IntentFactory;
import com.garveno.client.global.AppSession;
import com.garveno.client.global.PhotoDraft;
import com.garveno.client.utils.IntentUtils;
import com.garveno.client.utils.ScreenUtils;
import com.garveno.client.utils.SdkUtils;

public class MyProfileActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener, UserActionListener,
        PhotoFeedAdapter.UserClickListener {

    /**
     * Request code passed by openGallery when it starts the gallery composer for a result.
     */
    private static final int GALLERY_REQUEST = 9;

    private RelativeLayout pendingUploadContainer;
    private ImageView pendingThumb;
    private TextView pendingHeadline;
    private FloatingActionButton collageButton;

    /**
     * Records whether the banner is expanded, so repeated start events run the 0 to 36 dp expand
     * animation only once; it is cleared when the banner collapses so a later upload can expand it
     * again.
     */
    private volatile boolean pendingVisible = false;

    private Toolbar toolbar;

    /**
     * Drafts whose publish failed, keyed by uri, so a second failure for the same photo replaces
     * its entry instead of adding one. Being a ConcurrentHashMap lets flushPendingPhotos remove
     * entries while looping over values() without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Uri, PhotoDraft> pendingPhotos = new ConcurrentHashMap<>();

    private final Handler handler = new Handler();
    MyProfileFragment profileFragment;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_act);

        toolbar = (Toolbar) findViewById(R.id.profile_toolbar);

        // Must run before any publish event is wanted; the @Subscribe methods below then run on
        // the main thread, and onDestroy undoes this.
        EventBus.getDefault().register(this);

        String title = getResources().getString(R.string.business_profile);
        toolbar.setTitle(title);
        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(upArrow);

        // Starts flat; updateToolbarElevation can raise it later, and both are no-ops below
        // Lollipop.
        if (SdkUtils.isAtLeastLollipop())
            toolbar.setElevation(0);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        collageButton = (FloatingActionButton) findViewById(R.id.collage_button);

        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollageClicked();
            }
        });

        pendingUploadContainer = (RelativeLayout) findViewById(R.id.pending_upload_container);
        pendingThumb = (ImageView) findViewById(R.id.pending_image_thumb);
        pendingHeadline = (TextView) findViewById(R.id.pending_headline);

        pendingUploadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flushPendingPhotos();
            }
        });

        // A new fragment is built on every onCreate, and the replace below swaps it in under the
        // tag "profile_me".
        profileFragment = new MyProfileFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces a fragment the system restored.
        fragmentTransaction.replace(R.id.profile_frag_container, profileFragment, "profile_me");
        fragmentTransaction.commit();
        // Runs the transaction synchronously, so profileFragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }


    @Override
    public void onUserClick(String userId) {
        startActivity(IntentFactory.userProfileIntent(this, userId));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main options menu
        getMenuInflater().inflate(R.menu.profile_options_menu, menu);

        MenuItem item = menu.findItem(R.id.settings);
        item.setOnMenuItemClickListener(this);
        // mutate() gives the wrapped icon its own state, so the tint does not change other users
        // of the same drawable.
        DrawableCompat.setTint(DrawableCompat.wrap(item.getIcon()).mutate(), getResources().getColor(R.color.black_light));

        // The settings item still gets a listener and a tint but stays hidden, so only
        // edit_profile is visible in this menu.
        item.setVisible(false);

        item = menu.findItem(R.id.edit_profile);
        item.setOnMenuItemClickListener(this);
        DrawableCompat.setTint(DrawableCompat.wrap(item.getIcon()).mutate(), getResources().getColor(R.color.black_light));

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_profile:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        // Returns true for every id, including unknown ones, so each click counts as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateToolbarElevation(int dp) {
        if (SdkUtils.isAtLeastLollipop())
            toolbar.setElevation(ScreenUtils.dpToPx(dp));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the gallery only when IntentUtils.handlePermissionResult returns true; otherwise
        // nothing happens.
        if (IntentUtils.handlePermissionResult(requestCode, permissions, grantResults))
            openGalleryDelayed();
    }


    /**
     * Posts openGallery to run 300 ms later on a new Handler bound to the calling thread's looper,
     * which is the main thread for the permission callback.
     */
    private void openGalleryDelayed() {
        final Runnable delayedDisplay = new Runnable() {
            @Override
            public void run() {
                openGallery();
            }
        };
        new Handler().postDelayed(delayedDisplay, 300);
    }

    /**
     * Returns true with no UI when AppSession reports a complete profile. Otherwise it shows a
     * one-button alert that only dismisses itself and returns false, so openGallery stops.
     */
    private boolean checkProfileComplete() {
        if (AppSession.INSTANCE.isProfileComplete()) return true;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.required);
        String alertMessage = getString(R.string.business_details_not_filled);
        String positiveButtonText = getString(R.string.ok);
        alertDialog.setMessage(alertMessage);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        return false;
    }


    private void onCollageClicked() {
        // When requestStoragePermission returns false, the gallery is not opened here; it can only
        // open later through onRequestPermissionsResult.
        if (IntentUtils.requestStoragePermission(this)) openGallery();
    }

    public void openGallery() {
        if(!checkProfileComplete()) return;
        // onActivityResult only forwards this request code to super.
        startActivityForResult(new Intent(this, GalleryComposerActivity.class), GALLERY_REQUEST);
    }

    /**
     * Returns an animator that is not yet started; callers call start(). Each frame writes the
     * animated int into the view's LayoutParams.height and requests layout. For example, 0 to
     * dpToPx(36) over 400 ms grows the banner in steps.
     */
    private ValueAnimator animateHeight(final View view, final int currentHeight, final int newHeight, int durationMillis) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, newHeight);
        valueAnimator.setDuration(durationMillis);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view needs LayoutParams already set, which holds for a view inflated from
                // the layout.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return valueAnimator;
    }

    private void flushPendingPhotos() {
        // Does nothing while ApiClient still lists pending uris, or when there are no failed
        // drafts.
        if (ApiClient.INSTANCE.pendingPhotoUris.size() != 0) return;
        if (pendingPhotos.isEmpty()) return;
        // attempt to push all pending photos
        for (PhotoDraft photoDraft : pendingPhotos.values()) {
            // Each draft is removed before it is republished; if it fails again,
            // onPublishPhotoEventFailure puts it back under the same uri.
            pendingPhotos.remove(photoDraft.uri);
            ApiClient.INSTANCE.publishPhoto(photoDraft, true);
        }
    }

    private void updatePendingBanner(PhotoDraft draft) {
        // If any uri is pending, the banner shows the pending text and expands once. Otherwise it
        // collapses only when no failed drafts remain, so a banner holding failures stays open for
        // a retry tap.
        if (ApiClient.INSTANCE.pendingPhotoUris.size() > 0) {
            String pendingMessage = getResources().getString(R.string.pending_upload);
            pendingHeadline.setText(pendingMessage);
            if (!pendingVisible) {
                pendingVisible = true;
                animateHeight(pendingUploadContainer, (int) ScreenUtils.dpToPx(0), (int) ScreenUtils.dpToPx(36), 400).start();
            }
        } else {
            if (pendingPhotos.isEmpty()) {
                pendingVisible = false;
                animateHeight(pendingUploadContainer, (int) ScreenUtils.dpToPx(36), (int) ScreenUtils.dpToPx(0), 400).start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishPhotoEventStarted(PayloadHolder payloadHolder) {
        // A publish start passes its payload, but the banner decision depends only on the two
        // collections.
        updatePendingBanner(payloadHolder.getPayload());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishPhotoEventSuccess(PayloadAction payloadAction) {
        // A successful publish may empty pendingPhotoUris, which lets the banner collapse if there
        // are no failed drafts.
        updatePendingBanner(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishPhotoEventFailure(PayloadRequest payloadRequest) {
        final PhotoDraft photoDraft = payloadRequest.getPayload();
        // add to pending
        pendingPhotos.put(photoDraft.uri, photoDraft);
        updatePendingBanner(null);
        // The failure text appears only when nothing is still pending. Example: a single upload
        // fails, pendingPhotoUris is empty and the map holds 1 draft, so the open banner reads
        // upload_failure and a tap on it republishes that draft.
        if (ApiClient.INSTANCE.pendingPhotoUris.size() == 0 && !pendingPhotos.isEmpty()) {
            String failuremessage = getResources().getString(R.string.upload_failure);
            pendingHeadline.setText(failuremessage);
        }
    }
}
