package com.garveno.client.utils;

import android.os.Build;

import java.util.Random;

/**
 * Android SDK version utils
 */
public final class SdkUtils {

    /**
     * Single place where the running SDK level is read.
     */
    private static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns true if the current Android SDK version is KitKat or beyond
     */
    public static boolean isAtLeastKitKat() {
        return getSdkInt() >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns true if the current Android SDK version is Lollipop or beyond
     */
    public static boolean isAtLeastLollipop() {
        return getSdkInt() >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true if the current Android SDK version is Lollipop MR1 or beyond
     */
    public static boolean isAtLeastLollipopMr1() {
        return getSdkInt() >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns true if the current Android SDK version is Honeycomb or beyond
     */
    public static boolean isAtLeastHoneycomb() {
        return getSdkInt() >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Returns true if the current Android SDK version is JellyBeanMR1 or beyond
     */
    public static boolean isAtLeastJellyBeanMr1() {
        return getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Result lies in [min, max]. For example, min 3 and max 5 gives nextInt(3) + 3, so 3, 4 or 5.
     * max must be at least min, because nextInt throws on a non-positive bound.
     */
    public static int randomInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

}
