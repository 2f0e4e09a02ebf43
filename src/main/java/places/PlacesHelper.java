/*
 * Wraps the Play services place picker. PlacePickerBuilder makes the intent that an activity
 * starts, and getPlace later reads the chosen place out of the result intent that activity
 * receives, so build has to come before getPlace.
 */
package places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

/**
 * Opens the place picker and reads the picked place from its result.
 */
public final class PlacesHelper {

    private PlacesHelper() {
    }

    public static Place getPlace(Context context, Intent data) {
        return PlacePicker.getPlace(context, data);
    }

    public static class PlacePickerBuilder {
        public Intent build(Activity activity) {
            return new PlacePicker.IntentBuilder().build(activity);
        }
    }
}
