/*
 * Stand-in for the Kontakt.io beacon SDK's ScanMode, which no registry here serves.
 */
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_LATENCY
}
