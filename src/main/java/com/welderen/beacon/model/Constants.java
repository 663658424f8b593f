package com.welderen.beacon.model;

/**
 * Static, so it lasts until reset; StoryScreen1 resets it on open.
 */
public class Constants {

    /** True while the help story is opened from the home screen rather than at launch. */
    public static boolean isFromHomeScreen = false;
}
