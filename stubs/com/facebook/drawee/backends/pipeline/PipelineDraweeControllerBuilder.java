package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's PipelineDraweeControllerBuilder: a controller for one image request and
 * an optional listener.
 */
public class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private BaseControllerListener controllerListener;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        imageRequest = ImageRequest.fromUri(uri);
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    /**
     * Taps never retry a failed load here, which is what {@code false} asks for.
     */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }

    /**
     * A new controller is built every time; the view drops the old one when it gets the new one.
     */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(imageRequest, controllerListener) {
        };
    }
}
