package com.facebook.drawee.interfaces;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's DraweeController: what a SimpleDraweeView loads (a null request shows
 * nothing) and whom it tells.
 */
public interface DraweeController {

    ImageRequest getImageRequest();

    BaseControllerListener getControllerListener();
}
