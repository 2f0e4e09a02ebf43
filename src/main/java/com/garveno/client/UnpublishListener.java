/*
 * Callback that receives the content id of a photo the user chose to unpublish.
 */
package com.garveno.client;

public interface UnpublishListener {
    public void onUnpublish(String contentId);
}
