/*
 * Base fragment that finds a toolbar in a given view, optionally fills in its menu, back arrow and
 * title, and keeps it for getToolbar. The fragment itself is the menu click listener. The default
 * handler reports every click as handled, so subclasses override onMenuItemClick to act on items.
 */
package com.garveno.client;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import fragment.BaseFragment;

public abstract class ToolbarFragment extends BaseFragment implements OnToolbarMenuClickListener {
    /**
     * The toolbar belong to this fragment, may be null.
     */
    private Toolbar toolbar;

    public void setupToolbar(final View view, final Integer toolbarId, final Integer menuResId,
                             boolean showBack, final Integer titleResId) {

        // With no toolbar id, or while the fragment is not attached, nothing changes and toolbar
        // keeps its previous value, which is null if it was never set.
        if (toolbarId == null) {
            return;
        }

        if (!isAdded() || isDetached()) {
            return;
        }

        // Get toolbar
        toolbar = (Toolbar) view.findViewById(toolbarId);

        // Set menu
        if (menuResId != null) {
            toolbar.inflateMenu(menuResId);
            toolbar.setOnMenuItemClickListener(this);
        }

        // Set navigation back button if exists
        if (showBack) {
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // Guards against a click that arrives after the fragment has left its
                    // activity, or while the activity is closing.
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            });
        }

        // Set title
        if (titleResId != null) {
            toolbar.setTitle(titleResId);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true consumes the click so it goes no further; subclasses override this to act
        // on items.
        return true;
    }
}
