package com.welderen.beacon;

import android.app.Application;

import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.User;

/**
 * Opens the preferences and loads the signed-in company and user before any screen starts.
 */
public class BeaconApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run first, since the reads below and every screen read the preferences it
        // opens.
        SharedPref.init(this);
        User.getInstance().setCompanyCode(SharedPref.read("CompanyCode", ""));
        User.getInstance().setUserID(SharedPref.read("UserID", ""));
    }
}
