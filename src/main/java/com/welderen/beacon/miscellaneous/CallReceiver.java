package com.welderen.beacon.miscellaneous;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welderen.beacon.model.MissedCallsArray;

/**
 * A call that rang and went back to idle without being answered is a missed call: its number
 * waits in MissedCallsArray for the home screen's auto-reply.
 */
public class CallReceiver extends BroadcastReceiver {

    /**
     * Static so the previous state and number carry from one onReceive call, and one receiver
     * instance, to the next.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String ringingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (state == null) return;
        // A ringing broadcast without a number keeps whatever number was stored before.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && number != null) {
            ringingNumber = number;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                && lastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && ringingNumber != null) {
            // Only ringing straight to idle counts. Ringing, offhook, idle moves lastState off
            // RINGING first, so an answered call adds nothing.
            MissedCallsArray.getInstance().missedCallsArray.add(ringingNumber);
            // Cleared so the next call never reuses this number.
            ringingNumber = null;
        }
        lastState = state;
    }
}
