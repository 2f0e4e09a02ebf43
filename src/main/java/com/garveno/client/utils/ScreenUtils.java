/*
 * Reads display metrics through the application context's window manager to give screen width and
 * dp-to-pixel conversion, and records once whether the screen layout is large or xlarge.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garveno.client.GarvenoApplication;

/**
 * device screen utils
 */
public final class ScreenUtils {

    /**
     * Computed once at class load, so the application context must be available before this class
     * is first used; later configuration changes do not update it.
     */
    private static final boolean isTablet = detectTablet();

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(float dp) {
        // Example: at density 2.0, 16 dp gives 32.0 px, with no rounding.
        return dp * getDisplayMetrics().density;
    }

    private static DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) GarvenoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    private static boolean detectTablet() {
        Context context = GarvenoApplication.getContext();
        boolean isTabletXlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isTabletLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return isTabletXlarge || isTabletLarge;
    }
}
