/*
 * Stand-in for the Kontakt.io beacon SDK's OnServiceReadyListener, which no registry here serves.
 */
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();
}
