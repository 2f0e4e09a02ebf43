/*
 * Shows a toast from either a string resource id or literal text; the resource variant looks up
 * the string and then delegates to showToast.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public final class ToastUtils {

    private static String TAG = "ToastHelper";

    public static void showToastFromResource(Context context, int resId, int toastLength) {
        Resources res = context.getResources();
        String message = res.getString(resId);
        showToast(context, message, toastLength);
    }

    public static void showToast(Context context, CharSequence message, int toastLength) {
        Toast.makeText(context, message, toastLength).show();
    }
}
