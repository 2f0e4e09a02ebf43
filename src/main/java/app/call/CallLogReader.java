/*
 * Reads the system call log through a ContentResolver and returns the numbers of incoming and
 * missed calls newer than a given time, oldest first. Any failure yields whatever was collected so
 * far, possibly an empty list.
 */
package app.call;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public final class CallLogReader {

    // Returns the numbers of incoming and missed calls logged after the given time
    public static List<String> queryNumbersSince(Uri callLogUri, ContentResolver resolver, long lastCallTS) {
        List<String> phoneNumbers = new ArrayList<String>();
        final String[] projection = new String[]{
                CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE
        };

        // Numeric millisecond filter; for example, lastCallTS 0 selects every row.
        String selection = "date > " + lastCallTS;
        Cursor cursor = null;
        try {
            // Sorting by DATE ascending hands numbers to the caller oldest first; a thrown query
            // leaves cursor null and the list empty.
            cursor = resolver.query(callLogUri, projection, selection, null, CallLog.Calls.DATE);
        } catch (Exception e) {

        }

        if (cursor != null) {
            try {
                int numbersIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int typeIdx = cursor.getColumnIndex(CallLog.Calls.TYPE);
                while (cursor.moveToNext()) {
                    String number = cursor.getString(numbersIdx);
                    int callType = cursor.getInt(typeIdx);
                    // Outgoing and other types are skipped. A null NUMBER is still added, and
                    // onNumberDetected ignores it.
                    if (callType == CallLog.Calls.INCOMING_TYPE
                            || callType == CallLog.Calls.MISSED_TYPE) {
                        phoneNumbers.add(number);
                    }
                }
            } catch (Exception e) {

            } finally {
                // Closed in finally so the cursor is released even when reading a row throws.
                cursor.close();
            }
        }
        return phoneNumbers;
    }
}
