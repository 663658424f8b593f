package com.welderen.beacon.model;

import java.util.ArrayList;

/**
 * Numbers of missed calls that still wait for the auto-reply.
 */
public class MissedCallsArray {

    private static final MissedCallsArray instance = new MissedCallsArray();
    /**
     * CallReceiver adds numbers here; they stay until the home screen replies.
     */
    public final ArrayList<String> missedCallsArray = new ArrayList<>();

    public static MissedCallsArray getInstance() {
        return instance;
    }
}
