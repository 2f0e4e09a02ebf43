/*
 * Receives the source code, 1 to 3, picked in the avatar dialog.
 */
package com.garveno.client.avatar;

public interface AvatarSourceListener {
    void onAvatarSourceSelected(final int source);
}
