package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point: one image pipeline for the app, made by initialize.
 */
public class Fresco {
    private static ImagePipeline imagePipeline;

    private Fresco() {
    }

    public static void initialize(Context context) {
        imagePipeline = new ImagePipeline(context.getApplicationContext());
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
