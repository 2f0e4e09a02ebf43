/*
 * Records which app the user picked from a share chooser for an invite. It sends that app's
 * package name and two values from the broadcast extras to the analytics tracker.
 */
package com.garveno.client.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garveno.client.utils.AnalyticsTracker;

public class GenericInviteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		ComponentName chosen = (ComponentName) extras.get(Intent.EXTRA_CHOSEN_COMPONENT);
		String when = extras.getString("invite_display_when_bundle");
		// getInt yields 0 when the count extra is absent, so a missing count is reported as zero.
		int count = extras.getInt("invite_display_count_bundle");

		// Nothing is tracked when the extras carry no chosen component.
		if (chosen != null) {
			AnalyticsTracker.INSTANCE.trackGenericInvite(chosen.getPackageName(), when, count);
		}
	}
}
