package com.welderen.beacon.model;

import java.util.ArrayList;

/**
 * The saved reply messages, in the order of the replyData table.
 */
public class ReplyArray {

    /**
     * Static, so it outlives screens but not the process; Setting appends after each insert.
     */
    public static final ArrayList<String> replyArray = new ArrayList<>();
}
