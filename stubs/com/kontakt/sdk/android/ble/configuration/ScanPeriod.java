/*
 * Stand-in for the Kontakt.io beacon SDK's ScanPeriod, which no registry here serves.
 */
package com.kontakt.sdk.android.ble.configuration;

public enum ScanPeriod {
    RANGING
}
