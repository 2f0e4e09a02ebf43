package com.google.android.gms.location;

import android.app.Activity;

/** Stand-in for Google Play services' LocationServices: hands out the fused location client. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
