package com.welderen.beacon.model;

import java.util.ArrayList;

/**
 * The company's rooms, as read from the database.
 */
public class BeaconDataContainer extends ArrayList<BeaconData> {

    /**
     * One list shared by the whole process; tests clear it between runs.
     */
    private static final BeaconDataContainer instance = new BeaconDataContainer();

    public static BeaconDataContainer getInstance() {
        return instance;
    }
}
