package com.facebook.drawee.controller;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's AbstractDraweeController: the request a view loads and the listener it
 * tells.
 */
public abstract class AbstractDraweeController implements DraweeController {
    private final ImageRequest imageRequest;
    private final BaseControllerListener controllerListener;

    /**
     * Only holds these; Fresco's controller fetches the image itself, here SimpleDraweeView does.
     */
    protected AbstractDraweeController(ImageRequest imageRequest, BaseControllerListener controllerListener) {
        this.imageRequest = imageRequest;
        this.controllerListener = controllerListener;
    }

    @Override
    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public BaseControllerListener getControllerListener() {
        return controllerListener;
    }
}
