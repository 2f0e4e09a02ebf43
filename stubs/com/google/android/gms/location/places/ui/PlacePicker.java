package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' place picker. The picker is whatever screen answers the
 * PICK_PLACE action (on a device without one, starting it throws ActivityNotFoundException); its
 * result intent carries the place as the extras "name", "address", "latitude" and "longitude".
 */
public final class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private PlacePicker() {
    }

    /**
     * Returns the picked place, or null when the result carries no position.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("latitude") || !intent.hasExtra("longitude")) {
            return null;
        }
        LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"), latLng);
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
