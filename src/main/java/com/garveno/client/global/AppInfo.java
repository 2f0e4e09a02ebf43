/*
 * Supplies the application's package name as a fixed string.
 */
package com.garveno.client.global;

/**
 * Application wide Information
 */

public final class AppInfo {
    public static String getPackageName(){
        return "com.garveno.client";
    }
}
