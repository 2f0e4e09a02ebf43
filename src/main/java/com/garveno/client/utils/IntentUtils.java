/*
 * Starts other apps through implicit intents for a web page, the phone dialer, an email chooser
 * and map directions, and handles the storage permission needed for gallery access.
 * requestStoragePermission and handlePermissionResult form a pair around request code 380. The
 * first returns true only when read access is already granted; otherwise it shows a toast and
 * starts the request. The second reads the answer for that code.
 */
package com.garveno.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import logging.AppLogger;

import com.garveno.client.R;

public final class IntentUtils
{
    public static void openUrl(String url, Context context)
    {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(internetIntent);
    }

    public static void dialNumber(String number, Context context)
    {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendEmail(String emailId, Activity context)
    {
        ShareCompat.IntentBuilder.from(context)
                .setType("message/rfc822").addEmailTo(emailId).setChooserTitle("Send Email").startChooser();
    }

    public static void openDirections(double latitude, double longitude, Context context)
    {
        // Open Google Map to provide directions
        Uri.Builder b = new Uri.Builder().scheme("https")
                .authority("www.google.com").appendPath("maps").appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", latitude + "," + longitude);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, b.build());
        context.startActivity(mapIntent);
    }

    /**
     * Request permission to read photos from the camera gallery
     */
    public static boolean requestStoragePermission(AppCompatActivity activity)
    {
        try {
            boolean granted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Only read access is checked, but read and write are both requested. A false return
            // means the request is pending, and the answer arrives later through
            // handlePermissionResult.
            if (!granted) {
                ToastUtils.showToastFromResource(activity, R.string.no_gallery_permission, Toast.LENGTH_SHORT);
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        380);
            } else
                return true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Handle permission result
     */
    public static boolean handlePermissionResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 380: {
                // An empty result array counts as not granted, and only the first entry, the read
                // permission, decides the result.
                if (grantResults.length <= 0)
                    return false;
                return grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
