package com.garveno.client.utils;

import android.database.Cursor;

public final class CursorUtils
{
    /**
     * @return The value obtained from the cursor by querying a particular column
     */
    public static String getColumnString(Cursor cursor, String column)
    {
        String val = "";
        try {
            // A missing column gives index -1 and the call throws, so the result is "". The cursor
            // must already be on a row.
            val = cursor.getString(cursor.getColumnIndex(column));
        }
        catch (Exception e) {
            // fall back to an empty string
        }
        return val;
    }
}
