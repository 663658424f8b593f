/*
 * Stand-in for the Kontakt.io beacon SDK's IBeaconRegion, which no registry here serves.
 */
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {
}
