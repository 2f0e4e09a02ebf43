/*
 * Lets the user pick one of the bundled avatars from a four-column grid and returns the choice to
 * the caller. Each cell shows a drawable from AvatarUtils.avatarResIds. Tapping a cell sets
 * RESULT_OK with that drawable's res URI under the "chosenUri" extra and finishes the activity.
 * The toolbar is installed as the action bar, so its back arrow arrives in onOptionsItemSelected
 * as android.R.id.home.
 */
package com.garveno.client.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garveno.client.BaseActivity;
import com.garveno.client.R;
import android.support.v4.graphics.drawable.DrawableCompat;

public class CannedAvatarActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.canned_avatar_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.tabs_profile);

        /* Set navigation back button if exists */
        Drawable backDrawable = getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back);
        // Wrapping and then mutating keeps the tint on this drawable alone, not on the constant
        // state shared with other uses of the same resource.
        backDrawable = DrawableCompat.wrap(backDrawable);
        DrawableCompat.setTint(backDrawable.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(backDrawable);

        // As the action bar, the toolbar routes its navigation click to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.avatar_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new AvatarSpacingDecoration(this, R.dimen.md_half_margin));
        recyclerView.setAdapter(new AvatarAdapter());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // After going back, the method still falls through to super, so the return value
                // is whatever the superclass gives.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives every cell the same spacing on all four sides, so neighbouring cells end up two
     * spacings apart and edge cells one spacing from the border.
     */
    public final class AvatarSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public AvatarSpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        public AvatarSpacingDecoration(final Context context, final int spacingDimenRes) {
            // Converts the dimension resource to whole pixels for the current screen density.
            this(context.getResources().getDimensionPixelSize(spacingDimenRes));
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                   final RecyclerView.State state) {
            // The super call zeroes outRect, and the set below then replaces every side.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }

    /**
     * Holds the image view of one cell so binding does not look it up again.
     */
    private final class AvatarViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;

        private AvatarViewHolder(final View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_view);
        }
    }

    private final class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        @Override
        public void onBindViewHolder(final AvatarViewHolder holder, final int position) {
            bindAvatar(holder, position);
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AvatarViewHolder createHolder(final ViewGroup parent, final int viewType) {
            // Inflated with the parent for layout params but not attached, because RecyclerView
            // attaches the view itself.
            final View view = getLayoutInflater().inflate(R.layout.avatar_entry, parent, false);
            return new AvatarViewHolder(view);
        }

        public void bindAvatar(final AvatarViewHolder holder, final int position) {
            // The position indexes the array directly, matching getItemCount, so position 0 shows
            // the first bundled avatar.
            final int avatarResId = AvatarUtils.avatarResIds[position];
            holder.avatarView.setImageResource(avatarResId);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Uri uri = Uri.parse("res:///" + avatarResId);
                    Intent intent = new Intent();
                    // Uri is Parcelable, so it can travel as an intent extra.
                    intent.putExtra("chosenUri", uri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One cell per bundled drawable, eight in all.
            return AvatarUtils.avatarResIds.length;
        }
    }
}
