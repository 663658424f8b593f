package com.welderen.beacon.model;

/**
 * A room's beacon as stored under "roombeacon": its major and its docking and entering radii in
 * metres.
 */
public class BeaconData {

    /**
     * Values stay strings as stored, for example "101", "0.5" and "3".
     */
    private String major;
    private String docking;
    private String enter;

    /**
     * Firebase's class mapping needs this no-argument constructor.
     */
    public BeaconData() {
    }

    public String getMajor() {
        return major;
    }

    public String getDocking() {
        return docking;
    }

    public String getEnter() {
        return enter;
    }
}
