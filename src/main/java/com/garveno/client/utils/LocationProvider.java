package com.garveno.client.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.garveno.client.GarvenoApplication;

import java.util.List;
import java.util.Locale;

/**
 * The device's position as Android's LocationManager last knew it.
 */
public enum LocationProvider {
    INSTANCE;

    private volatile Location location;

    /**
     * Takes the newest last-known fix of the enabled providers. Without location permission, or
     * without any fix, the previous position stays.
     */
    public void refresh() {
        LocationManager manager = (LocationManager) GarvenoApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() >= location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // No location permission yet.
        }
    }

    private Location getLocation() {
        if (location == null) {
            refresh();
        }
        return location;
    }

    /**
     * @return the latitude, or 0 when no position is known
     */
    public double getLatitude() {
        Location current = getLocation();
        return current == null ? 0 : current.getLatitude();
    }

    /**
     * @return the longitude, or 0 when no position is known
     */
    public double getLongitude() {
        Location current = getLocation();
        return current == null ? 0 : current.getLongitude();
    }

    /**
     * @return the first address line of the current position, or null when it cannot be found
     */
    public String getAddress() {
        Location current = getLocation();
        if (current == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(GarvenoApplication.getContext(), Locale.getDefault())
                    .getFromLocation(current.getLatitude(), current.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // No geocoder service or no network.
        }
        return null;
    }
}
