/*
 * Turns a past epoch-millisecond timestamp into a short relative label from string and plural
 * resources, falling back to a month-and-day date at two weeks or more. The bands are tested in
 * order of elapsed time, with a calendar check for yesterday placed between the 12-hour and
 * 24-hour bands.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.garveno.client.R;

import org.joda.time.DateTime;

/**
 * time util, to convert long to time etc...
 */

public final class TimeUtils {

    // Format samples:
    // Now
    // 1 minute
    // 45 minutes
    // 1 hour
    // 7 hours
    // yesterday
    // 1 day
    // 7 days
    // Aug 4
    public static String getRelativeTime(Context context, long milliseconds) {

        long now = System.currentTimeMillis();
        // A future timestamp gives a negative elapsed value and so lands in the now branch.
        long elapsed = now - milliseconds;

        Resources res = context.getResources();

        if (elapsed <= 1000) {
            return res.getString(R.string.now);
        } else if (elapsed < 60 * 1000L) {
            final int seconds = (int) Math.max(1, elapsed / 1000L);
            return res.getQuantityString(R.plurals.duration_past_seconds, seconds, seconds);
        } else if (elapsed < 60 * 60 * 1000L) {
            final int minutes = (int) Math.max(1, elapsed / (60 * 1000L));
            return res.getQuantityString(R.plurals.duration_past_minutes, minutes, minutes);
        } else if (elapsed < 12 * 60 * 60 * 1000L) {
            final int hours = (int) Math.max(1, elapsed / (60 * 60 * 1000L));
            return res.getQuantityString(R.plurals.duration_past_hours, hours, hours);
        }else if (isYesterday(new DateTime(milliseconds))) {
            return res.getString(R.string.yesterday);
        } else if (elapsed < 24 * 60 * 60 * 1000L) {
            final int hours = (int) Math.max(1, elapsed / (60 * 60 * 1000L));
            return res.getQuantityString(R.plurals.duration_past_hours, hours, hours);
        } else if (elapsed < 14 * 24 * 60 * 60 * 1000L) {
            // Example: 3.5 days elapsed divides down to 3 and shows 3 days; at 14 days or more the
            // date branch is used.
            final int days = (int) Math.max(1, elapsed / (24 * 60 * 60 * 1000L));
            return res.getQuantityString(R.plurals.duration_past_days, days, days);
        } else {
            return DateUtils.getRelativeTimeSpanString(milliseconds, now, DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString();
        }
    }

    private static boolean isYesterday(DateTime other) {
        // Midnight at the start of the previous day in the default time zone; the input is cut to
        // its own midnight so any time on that day matches.
        DateTime yesterday = new DateTime().withTime(0, 0, 0, 0).minusDays(1);
        return other.withTime(0, 0, 0, 0).isEqual(yesterday);
    }

}
