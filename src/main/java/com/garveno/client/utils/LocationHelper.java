/*
 * Gets the device's last known coarse location and saves its latitude and longitude to app
 * preferences, asking for the coarse location runtime permission first when it is missing.
 * requestLocation must be called first, because it creates the fused location client that
 * fetchLastLocation uses. The Activity must then forward its permission callback to
 * onPermissionResult, which resumes the fetch on a grant and reports a cancel or denial to
 * analytics. The request code ties the request and its result together.
 */
package com.garveno.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garveno.client.R;

import logging.AppLogger;
import android.support.v4.app.ActivityCompat;
import app.prefs.AppPrefs;

/**
 * location helper
 */
public final class LocationHelper {

    /**
     * Passed to requestPermissions and matched in onPermissionResult; results carrying any other
     * code are ignored.
     */
    private static final int LOCATION_PERMISSION_CODE = 111;
    private FusedLocationProviderClient locationClient;
    private String locationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;

    public void requestLocation(final Activity activity) {
        // Created on every call and needed by fetchLastLocation, including the fetch started from
        // onPermissionResult, so requestLocation must run on this instance first.
        locationClient = LocationServices.getFusedLocationProviderClient(activity);

        if (!hasLocationPermission(activity)) {
            requestLocationPermission(activity);
        } else {
            fetchLastLocation(activity);
        }
    }

    public boolean hasLocationPermission(final Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, locationPermission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission(final Activity activity) {
        // The rationale answer is discarded; the toast and the permission request below run either
        // way.
        ActivityCompat.shouldShowRequestPermissionRationale(activity, locationPermission);
        ToastUtils.showToastFromResource(activity, R.string.no_permission_for_loc, Toast.LENGTH_SHORT);
        requestPermission(activity);
    }

    private void requestPermission(final Activity activity) {
        // Location permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions(activity, new String[]{locationPermission}, LOCATION_PERMISSION_CODE);
    }

    public void onPermissionResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is read, which matches the single permission asked for in
        // requestPermission.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // Received permission result for location permission.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                AnalyticsTracker.INSTANCE.trackAccLocation("Cancel");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Location permission was granted.
                fetchLastLocation(activity);

            } else {
                // Permission request was denied.
                AnalyticsTracker.INSTANCE.trackAccLocation("Denied");
            }
        }
    }

    // Fetch last location from Google Location
    private void fetchLastLocation(final Activity activity) {

        // The success listener is scoped to the activity and is removed when it stops; the failure
        // listener has no such scope.
        locationClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        handleLocation(location);
                    }

                    public void handleLocation(Location location) {
                        // getLastLocation can succeed with a null location when no fix is cached,
                        // and then preferences are left unchanged.
                        if (location != null) {
                            // Narrowed from double to float before saving, keeping only about
                            // seven significant digits.
                            float lat = (float) location.getLatitude();
                            float lng = (float) location.getLongitude();

                            AppPrefs.setMyViewerGpsLocation(lat, lng);
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure is only logged; the stored location is left as it was.
                        AppLogger.logException(e);
                    }
                });
    }
}
