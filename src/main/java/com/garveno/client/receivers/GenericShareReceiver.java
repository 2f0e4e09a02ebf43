/*
 * Reports a photo share to analytics, using the package name of the app picked in the chooser and
 * a content key from the extras.
 */
package com.garveno.client.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garveno.client.utils.AnalyticsTracker;

public class GenericShareReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName chosen = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
		// The key may be null when the extra is absent; it is passed to the tracker unchanged.
		String contentKey = intent.getExtras().getString("content_key");
		
		if (chosen != null) {
			AnalyticsTracker.INSTANCE.trackPhotoShare(contentKey, chosen.getPackageName());
		}
	}
}
