/*
 * Lists the runtime permissions to request: location, phone state, call log and SMS in one array.
 * Calendar reading is kept apart in its own array.
 */
package com.welderen.beacon.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for.
 */
public class Permissions {

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.SEND_SMS
    };

    public static final String[] READ_CALENDER = {Manifest.permission.READ_CALENDAR};
}
