package com.garveno.client.utils;

import android.content.Context;

import app.prefs.AppPrefs;

import com.garveno.client.R;

/**
 * LocationUtil reads information from the LocationProvider and the cached
 * location in the preferences.
 */
public final class LocationUtil
{
    private static String TAG = LocationUtil.class.getSimpleName();

    /**
     * Refreshes the location provider.
     */
    public static void refreshLocation()
    {
        LocationProvider.INSTANCE.refresh();
    }

    /**
     * @return Whether or not we have a cached location value, i.e. whether either
     * cached coordinate is non-zero.
     */
    private static boolean hasCachedLocation()
    {
        float latitude = AppPrefs.getCachedLatitude();
        float longitude = AppPrefs.getCachedLongitude();
        // A cached position of exactly 0,0 counts as none, so the provider's value is used
        // instead.
        return (latitude != 0 || longitude != 0);
    }

    /**
     * @return The cached latitude if there is one, otherwise the provider's latitude
     */
    public static double getCurrentLatitude()
    {
        // A cached location always wins over the provider's reading.
        if (hasCachedLocation()) {
            return AppPrefs.getCachedLatitude();
        }
        return LocationProvider.INSTANCE.getLatitude();
    }

    /**
     * @return The cached longitude if there is one, otherwise the provider's longitude
     */
    public static double getCurrentLongitude()
    {
        if (hasCachedLocation()) {
            return AppPrefs.getCachedLongitude();
        }
        return LocationProvider.INSTANCE.getLongitude();
    }

    /**
     * @return The address string from the location provider.
     */
    public static String getCurrentAddress()
    {
        return LocationProvider.INSTANCE.getAddress();
    }

    /**
     * Great-circle distance by the haversine formula.
     *
     * @param latitude1  number The latitude of point 1
     * @param longitude1 number The longitude of point 1
     * @param latitude2  number The latitude of point 2
     * @param longitude2 number The longitude of point 2
     * @return Distance between the two points in miles
     */
    private static double haversineMiles(double latitude1, double longitude1,
                                         double latitude2, double longitude2)
    {
        // Mean Earth radius in miles. Results are miles until converted below.
        double R = 3958.75; // Earth's radius in miles
        double deltaLatitude = Math.toRadians(latitude2 - latitude1);
        double deltaLongitude = Math.toRadians(longitude2 - longitude1);
        // a is the haversine of the central angle, and c is that angle in radians. One degree of
        // latitude gives c ≈ 0.017453, about 69.1 miles.
        double a = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2) +
                Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2) *
                Math.cos(Math.toRadians(latitude1)) *
                Math.cos(Math.toRadians(latitude2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    /**
     * Display the distance the user is away from a location with the appropriate
     * units.
     *
     * @param context The context used to generate the distance string
     * @param geoString A comma separated string of latitude, longitude points
     * @return The distance the current device is away from the given location
     */
    public static String getDistanceText(Context context, String geoString)
    {
        try {
            // Grab current position and target position
            double currentLatitude = getCurrentLatitude();
            double currentLongitude = getCurrentLongitude();
            // Expects "lat,lng", such as "40.7,-74.0". parseDouble trims spaces around each part.
            // A null string, a missing comma or a bad number lands in the catch.
            String lat_lng[] = geoString.split(",");
            double targetLatitude = Double.parseDouble(lat_lng[0]);
            double targetLongitude = Double.parseDouble(lat_lng[1]);

            // Type of Distance (Miles or Kilometers)
            double distance = haversineMiles(currentLatitude, currentLongitude,
                    targetLatitude, targetLongitude);
            // Imperial regions show miles, and all others show kilometres.
            if (CountryRegion.getCurrent() == CountryRegion.imperialRegion) {
                return " " + (int) Math.round(distance) + " "
                        + context.getResources().getString(R.string.miles_away);
            }
            // 1.60934 kilometres per mile: 10 miles gives 16.09, rounded to 16.
            return " " + (int) Math.round(distance * 1.60934) + " "
                    + context.getResources().getString(R.string.kms_away);
        }
        catch (Exception e) {
            // The leading space matches the successful results, so callers can append any of them
            // directly.
            return " Unknown";
        }
    }
}
