/*
 * Stand-in for the Kontakt.io beacon SDK's KontaktSDK, which no registry here serves. The
 * stand-in scans no radio and needs no key.
 */
package com.kontakt.sdk.android.common;

public class KontaktSDK {

    public static void initialize(String apiKey) {
    }
}
