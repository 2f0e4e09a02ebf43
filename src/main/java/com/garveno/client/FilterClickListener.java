/*
 * Callback for a tap on a filter preview, given the adapter position.
 */
package com.garveno.client;

public interface FilterClickListener {
    void onItemClick(int position);
}
