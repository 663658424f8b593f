/*
 * Stand-in for the Kontakt.io beacon SDK's ProximityManager, which no registry here serves; the
 * Bluetooth radio and the beacons are a device. A run plays the beacons with discover(),
 * update() and lose(), which reach the listener only while the manager is scanning.
 */
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.Collections;

public class ProximityManager {

    private IBeaconListener listener;
    private boolean scanning;

    /** The settings are kept by the real SDK; the stand-in takes them and changes nothing. */
    public ProximityManager configuration() {
        return this;
    }

    public ProximityManager scanPeriod(ScanPeriod scanPeriod) {
        return this;
    }

    public ProximityManager scanMode(ScanMode scanMode) {
        return this;
    }

    public ProximityManager deviceUpdateCallbackInterval(long milliseconds) {
        return this;
    }

    public void setIBeaconListener(IBeaconListener listener) {
        this.listener = listener;
    }

    public void connect(OnServiceReadyListener onServiceReadyListener) {
        // This stub calls back at once, before connect returns; the real SDK calls back once its
        // service is bound.
        onServiceReadyListener.onServiceReady();
    }

    /** Ends the connection, and with it the scan. */
    public void disconnect() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScanning() {
        scanning = true;
    }

    public void discover(IBeaconDevice beacon) {
        if (scanning) listener.onIBeaconDiscovered(beacon, null);
    }

    public void update(IBeaconDevice beacon) {
        if (scanning) listener.onIBeaconsUpdated(Collections.singletonList(beacon), null);
    }

    public void lose(IBeaconDevice beacon) {
        if (scanning) listener.onIBeaconLost(beacon, null);
    }
}
