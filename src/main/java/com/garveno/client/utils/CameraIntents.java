/*
 * Builds intents either to pick an existing image or to capture a new photo. createCaptureIntent
 * returns null for a null file; otherwise it asks the camera to write the photo to that file's
 * URI.
 */
package com.garveno.client.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.support.IntentFactory;

import java.io.File;

public final class CameraIntents
{
    public static Intent getCameraIntent()
    {
        return IntentFactory.pickImageIntent();
    }
    public static Intent createCaptureIntent(File outputFile)
    {
        if (outputFile == null)
            return null;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri cameraUri = Uri.fromFile(outputFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        return cameraIntent;
    }
}
