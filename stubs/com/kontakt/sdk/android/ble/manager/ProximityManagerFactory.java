/*
 * Stand-in for the Kontakt.io beacon SDK's ProximityManagerFactory, which no registry here
 * serves. It keeps the manager it created last so that a run can play beacons through it.
 */
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public class ProximityManagerFactory {

    private static ProximityManager lastCreated;

    public static ProximityManager create(Context context) {
        lastCreated = new ProximityManager();
        return lastCreated;
    }

    public static ProximityManager lastCreated() {
        return lastCreated;
    }
}
