/*
 * Callbacks for a tapped user id or hashtag.
 */
package com.garveno.client;

public interface UserActionListener {
    void onUserClicked(String authorId);
    void onHashtagClicked(String hashtag);
}
