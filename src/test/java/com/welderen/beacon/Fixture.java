/*
 * Sets up each test. It seeds the Firebase database with one company and resets the process-wide
 * singletons. It also signs in a user, launches MainActivity, feeds readings to the proximity
 * manager created last, and reads database values back. The launch, play and read helpers idle the
 * main looper, so posted work and database callbacks finish before they return.
 */
package com.welderen.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.BeaconDataContainer;
import com.welderen.beacon.model.MissedCallsArray;
import com.welderen.beacon.model.User;
import com.welderen.beacon.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** One company with two rooms (docking radius 0.5 m, entering radius 3 m) and its signed-in user. */
public class Fixture {

    public static final String CODE = "JUCE@BDO";
    public static final int ROOM_A = 101;
    public static final int ROOM_B = 202;

    /** Fresh company data and app state; static state outlives each test's application. */
    public static void seed() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Clearing the whole tree first removes entries left by earlier tests, so each test
        // numbers its entries from 1.
        root.setValue(null);
        for (int major : new int[]{ROOM_A, ROOM_B}) {
            // Each room is stored under companies/<code>/nrooms/room<major>/roombeacon with the
            // fields BeaconData has. The major is written as a string.
            DatabaseReference room = root.child("companies/" + CODE + "/nrooms/room" + major + "/roombeacon");
            room.child("major").setValue(String.valueOf(major));
            room.child("docking").setValue("0.5");
            room.child("enter").setValue("3");
        }
        // The home screen shows the value stored under the code as 12. The 600-minute total
        // appears as 10, that is 600 / 60.
        root.child(CODE).setValue("12");
        root.child(CODE + " Minutes").setValue("600");
        // Without these resets, figures, rooms and missed calls kept by an earlier test would
        // carry over.
        User.getInstance().setCompanyHours(null);
        User.getInstance().setCompanyUsers(null);
        BeaconDataContainer.getInstance().clear();
        MissedCallsArray.getInstance().missedCallsArray.clear();
    }

    public static void signIn(String code) {
        seed();
        SharedPref.write("CompanyCode", code);
        // Mirrors StoryScreen1's sign-in: the preferences get the values for later launches and
        // User gets them for this run. The user ID is always u7.
        SharedPref.write("UserID", "u7");
        User.getInstance().setCompanyCode(code);
        User.getInstance().setUserID("u7");
    }

    public static MainActivity launch() {
        return start().get();
    }

    /** Launches the home screen and answers its Bluetooth request with the given result. */
    public static ActivityController<MainActivity> launch(int bluetoothResult) {
        ActivityController<MainActivity> home = start();
        // Answers the Bluetooth request the launched screen started for result, so that request
        // must already be pending.
        shadowOf(home.get()).receiveResult(shadowOf(home.get()).getNextStartedActivityForResult().intent, bluetoothResult, null);
        return home;
    }

    static ActivityController<MainActivity> start() {
        // setup runs the lifecycle through create, start and resume to a visible screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return home;
    }

    /** One batch of readings, one more than MainActivity's batch size. */
    public static void play(int major, double distance) {
        play(major, distance, 51);
    }

    public static void play(int major, double distance, int readings) {
        // Each reading is one update to the manager created last, so the screen must be launched
        // before calling this.
        for (int i = 0; i < readings; i++) {
            ProximityManagerFactory.lastCreated().update(new IBeaconDevice(major, distance));
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }
}
