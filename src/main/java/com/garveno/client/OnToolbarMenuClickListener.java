package com.garveno.client;

import android.support.v7.widget.Toolbar;

/**
 * Interface to handle menu clicks inside application screens.
 *
 * @see Toolbar.OnMenuItemClickListener
 * @see com.garveno.client.ToolbarFragment
 */
public interface OnToolbarMenuClickListener extends Toolbar.OnMenuItemClickListener {
}
