package com.welderen.beacon.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time in the pattern MainActivity parses, and the last docking and undocking times.
 */
public class DateModel {

    private static final DateModel instance = new DateModel();
    private Date enteredTime;
    private Date exitTime;

    public static DateModel getInstance() {
        return instance;
    }

    public String getDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // Western digits whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public void setEnteredTime(Date enteredTime) {
        this.enteredTime = enteredTime;
    }

    public void setExitTime(Date exitTime) {
        this.exitTime = exitTime;
    }
}
