/*
 * Queries the device calendar for each event's title, start and end, and writes one debug log line
 * per event. Nothing is returned or stored, and without the calendar permission it does nothing.
 */
package com.welderen.beacon.calender;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

/**
 * Reads the device calendar's events and logs each one.
 */
public class ReadCalender {

    public static final String TAG = "ReadCalender";

    public static void readCalendar(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return;
        String[] projection = {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND};
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, null, null, null)) {
            // The null check covers a query that yields no cursor. Try-with-resources skips
            // closing a null resource. Columns 0, 1 and 2 follow the projection's order.
            while (cursor != null && cursor.moveToNext()) {
                Log.d(TAG, "event: " + cursor.getString(0) + " from " + cursor.getLong(1) + " to " + cursor.getLong(2));
            }
        }
    }
}
