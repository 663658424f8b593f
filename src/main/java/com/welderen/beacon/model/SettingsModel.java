/*
 * Holds the notification, auto-reply and do-not-disturb flags and the chosen reply text in one
 * shared instance. Setting also writes the reply text here directly when a row of its list is
 * clicked.
 */
package com.welderen.beacon.model;

/**
 * The settings in force, read back from SharedPref by the home screen.
 */
public class SettingsModel {

    /**
     * One instance for the whole process, so its values outlive any single screen. The three flags
     * start false and the reply starts null until something sets them.
     */
    private static final SettingsModel instance = new SettingsModel();
    private boolean enableNotification;
    private boolean enableAutoReply;
    private boolean enableDND;
    private String replyMessage;

    public static SettingsModel getInstance() {
        return instance;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public boolean isEnableAutoReply() {
        return enableAutoReply;
    }

    public void setEnableAutoReply(boolean enableAutoReply) {
        this.enableAutoReply = enableAutoReply;
    }

    public boolean isEnableDND() {
        return enableDND;
    }

    public void setEnableDND(boolean enableDND) {
        this.enableDND = enableDND;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }
}
