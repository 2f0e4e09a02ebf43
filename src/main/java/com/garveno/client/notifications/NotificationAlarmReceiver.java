/*
 * Runs the dispatcher's unseen-feed check each time the alarm set by scheduleFeedCheck broadcasts
 * to this receiver.
 */
package com.garveno.client.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * - Responds when alarm from alarm manager broadcasts
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationDispatcher.INSTANCE.checkFeedForNewContent(context);
    }
}
