/*
 * Stand-in for the Kontakt.io beacon SDK's IBeaconDevice, which no registry here serves: a beacon
 * as a run plays it, with its major and its distance in metres.
 */
package com.kontakt.sdk.android.common.profile;

public class IBeaconDevice {

    private final int major;
    private final double distance;

    public IBeaconDevice(int major, double distance) {
        this.major = major;
        this.distance = distance;
    }

    public int getMajor() {
        return major;
    }

    public double getDistance() {
        return distance;
    }
}
