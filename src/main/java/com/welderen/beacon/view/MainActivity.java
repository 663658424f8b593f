/*
 * Runs the home screen of a beacon app. It ranges iBeacons, sorts the phone's distance to a known
 * room beacon into four zones, and switches the ringer between silent and normal, logging events
 * to Firebase Realtime Database. onCreate loads settings and saved replies, fetches the company's
 * rooms into beaconList and BeaconDataContainer, then asks for permissions and Bluetooth; scanning
 * starts only when the Bluetooth enable request returns OK. Each ranging update adds one distance
 * sample to four counters, and every 51 samples decide picks a zone that silences the phone,
 * notifies, or restores the ringer after a delay. A five-second timer sends the chosen reply by
 * SMS to numbers queued in MissedCallsArray when auto-reply is on.
 */
package com.welderen.beacon.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.beacon.R;
import com.welderen.beacon.calender.ReadCalender;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.BeaconData;
import com.welderen.beacon.model.BeaconDataContainer;
import com.welderen.beacon.model.Constants;
import com.welderen.beacon.model.DateModel;
import com.welderen.beacon.model.MissedCallsArray;
import com.welderen.beacon.model.ReplyArray;
import com.welderen.beacon.model.SettingsModel;
import com.welderen.beacon.model.User;
import com.welderen.beacon.permission.Permissions;
import com.welderen.beacon.settings.Setting;
import com.welderen.beacon.story.StoryScreen1;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity{

    /**
     * Wall-clock millisecond marks set by sendNotification; their difference is what
     * isOutsideForTenMinutes measures.
     */
    private Long startTime;
    private Long endTime;
    /**
     * Flipped on every sendNotification call, so the calls alternate between opening a timing
     * window and closing it.
     */
    private boolean isOutsideRoom = false;
    /**
     * Set after a notification is shown and cleared only when a closed window reaches ten minutes;
     * together with isSameRoom it suppresses repeat notifications.
     */
    private boolean isSentNotificationAlready = false;
    private String CHANNEL_ID = "alex";
    MissedCallsArray missedCalls = MissedCallsArray.getInstance();
    private AudioManager audioManager;
    Timer timer;
    ImageView helpBut,settingsBut;
    Handler handler = null;
    Runnable runnable;
    TextView totalHours,totalUsers;
    ImageView companyIcon;
    DateModel dateModel = DateModel.getInstance();
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Last company minute total read from Firebase, held as a string because the node stores the
     * number as text.
     */
    String snapValue = "0";
    /**
     * Whole minutes between the saved enter and exit stamps, computed in updateDatabaseWhenUndock
     * before its Firebase read so the listener can add it.
     */
    long minutesInOffice = 0;
    String CURRENT_STATUS = "DETECTED";
    /**
     * Distance limits compared against the rounded beacon distance in addStatus; both are reset
     * before scanning starts and overwritten by the matching room's enter and docking values.
     */
    double roomRadius = 2;
    double dockRadius = 30;
    /**
     * Vote counters for one batch of samples; a single reading can raise more than one of them,
     * decide picks the largest, and clearStatus zeroes all four.
     */
    int IN_ROOM = 0;
    int IN_DOCK = 0;
    int SIGNAL_DETECTED = 0;
    int SIGNAL_LOST = 0;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code that links the Bluetooth enable dialog to onActivityResult.
     */
    public static int REQUEST_ENABLE_BT = 123;
    BluetoothManager bluetoothManager;

    private static final String API_KEY = "Put your API key here";
    private static final int ON_DO_NOT_DISTURB_CALLBACK_CODE = 1597;
    public static final String TAG = "ProximityManager";
    // ProximityManager content
    private ProximityManager proximityManager;

    /**
     * Batch limit: a decision is made when the sample list grows past this size, so every 51st
     * accepted reading triggers one.
     */
    private final static int ARRAY_SIZE = 50;
    /**
     * Only its size is read; it counts the samples in the current batch.
     */
    ArrayList<Double> distanceArray = new ArrayList<>();
    /**
     * Majors of the company's rooms; null before the first fetch, and empty while a fetch is
     * pending or when no company code is saved.
     */
    ArrayList<Integer> beaconList;
    /**
     * Last accepted beacon; the Entries writers read its major when their Firebase callback runs,
     * so it must be set before any event is logged.
     */
    private IBeaconDevice beacon = null;
    /**
     * Whether the latest docking beacon had the same major as the one saved under "MAJOR"; starts
     * true.
     */
    private boolean isSameRoom = true;

    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference reference = firebaseDatabase.getReference();



    /**
     * Milliseconds putOnNormalMode waits before restoring the ringer.
     */
    private static final int UNDOCK_DELAY = 2000;


    /**
     * Order matters here: settings and replies are loaded before updateReplyMessage reads them,
     * and the room fetches start early because their results arrive asynchronously and the beacon
     * callbacks depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        readSavedSettings();
        readData();
        /*
        * pick the locally saved reply message (or the default one) and set it in the settings model
        * */
        updateReplyMessage();
        /*
         *  fetch all created rooms in the company's account from firebase: their majors go to beaconList
         *  and their room data to BeaconDataContainer, for the room relative properties of each device
         * */
        getAllBeaconMajor();
        // Reads the same nrooms node as getAllBeaconMajor but appends full room records to the
        // shared container that addStatus searches for radii.
        fillDataFromFirebase();

        /*
        * request the necessary system permission, i.e. whether the device may be put on mute
        * */
        requestMutePermissions();

        // mBluetoothAdapter is not assigned until a few lines below, so on this path
        // checkBluetooth always launches the enable request; scanning then begins from
        // onActivityResult.
        if (checkPermissionArray(Permissions.PERMISSIONS)) {
            checkBluetooth();

        }else{
            // The permission dialog is asynchronous, so checkBluetooth runs at once without
            // waiting for the user's answer.
            verifyPermission(Permissions.PERMISSIONS);
            checkBluetooth();
        }

        // The SDK is initialised before setupProximityManager creates the proximity manager.
        initializeDependencies();

        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        /*
        * bind the UI components and fill in the company data
        * */
        setupWidgets();
        /* initialize the kontakt proximityManager*/
        setupProximityManager();

        /*
         * every 5 seconds, auto-reply to missed calls if enabled
         * */
        timer = new Timer();
        // Runs at once and then every 5000 ms; the work is posted to the UI thread, so the shared
        // missed-call list is only changed on the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       if (SettingsModel.getInstance().isEnableAutoReply() && missedCalls.missedCallsArray.size() > 0){
                           for(int i = 0 ; i < missedCalls.missedCallsArray.size() ; i++){
                               String phoneNumber = missedCalls.missedCallsArray.get(i);
                               sendSMS(getApplicationContext(),phoneNumber);
                               // remove(i--) steps the index back after each removal so the
                               // element shifted into slot i is not skipped; one pass sends one
                               // SMS per number and empties the list.
                               missedCalls.missedCallsArray.remove(i--);
                           }
                       }
                    }
                });
            }
        }, 0L, 5000);

        helpBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a shared static flag so the story screens know they were opened from here.
                Constants.isFromHomeScreen = true;
                startActivity(new Intent(getApplicationContext(), StoryScreen1.class));
            }
        });

        settingsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Setting.class));
            }
        });

        // Same pattern as the Bluetooth check: readCalendar is called right after the request,
        // without waiting for the result.
        if (checkPermissionArray(Permissions.READ_CALENDER)) {
            ReadCalender.readCalendar(getApplicationContext());
        }else{
            verifyPermission(Permissions.READ_CALENDER);
            ReadCalender.readCalendar(getApplicationContext());
        }

        // Case-insensitive match, so for this code the icon set in setupWidgets is hidden.
        if (User.getInstance().getCompanyCode().equalsIgnoreCase("gojuce")){
            companyIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sends the current reply text as one plain SMS with no delivery tracking; any exception is
     * shown as a toast and swallowed, so the caller still drops the number from the queue.
     */
    private void sendSMS(Context ctx,String phoneNumber) {
        try {
            // Get the default instance of the SmsManager
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, SettingsModel.getInstance().getReplyMessage(), null,null);
            Toast.makeText(ctx, "Message Sent",
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(ctx,ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Asks the system to turn Bluetooth on when there is no adapter or it is off; the answer comes
     * back in onActivityResult with REQUEST_ENABLE_BT.
     */
    private void checkBluetooth() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining closes the activity; only RESULT_OK calls scanningStarted, so this callback is
        // the only way scanning begins.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                //Bluetooth not enabled.
                finish();
                return;
            }
            else if (resultCode == Activity.RESULT_OK){
                scanningStarted();
            }
        }
    }


    /**
     * Binds the views and fills them from the cached User values; a null or empty value shows "0",
     * and the stored minutes are shown as whole hours.
     */
    private void setupWidgets() {
        helpBut = findViewById(R.id.helpBut);
        settingsBut = findViewById(R.id.settingsBut);
        companyIcon = findViewById(R.id.companyIcon);
        totalHours = findViewById(R.id.tv2);
        totalUsers = findViewById(R.id.tv1);

        // Matched case-insensitively; a code with no match leaves the view's current image in
        // place.
        if (User.getInstance().getCompanyCode().equalsIgnoreCase("JUCE@DELOITTE")){
            companyIcon.setImageResource(R.drawable.d);
        }else if (User.getInstance().getCompanyCode().equalsIgnoreCase("JUCE@BDO")){
            companyIcon.setImageResource(R.drawable.bdo);
        }else if (User.getInstance().getCompanyCode().equalsIgnoreCase("GOJUCE")){
            companyIcon.setImageResource(R.drawable.bdo);
        }

        /*
        * show the company's total hours
        * */
        if (User.getInstance().getCompanyHours() != null && !User.getInstance().getCompanyHours().equalsIgnoreCase("")) {
            totalHours.setText(convertToHours(User.getInstance().getCompanyHours()));
        }else{
            totalHours.setText("0");
        }
        /*
         * show the number of company users
         * */
        if (User.getInstance().getCompanyUsers() != null && !User.getInstance().getCompanyUsers().equalsIgnoreCase("")) {
            totalUsers.setText(User.getInstance().getCompanyUsers());
        }else{
            totalUsers.setText("0");
        }
    }

    /*
     * Initializing the Kontakt SDK with the API key
     * */
    private void initializeDependencies() {
        KontaktSDK.initialize(API_KEY);
    }


    /**
     * RANGING with LOW_LATENCY gives frequent updates; the listener created below receives every
     * discovery, update and loss.
     */
    private void setupProximityManager() {
        proximityManager = ProximityManagerFactory.create(this);
        //Configure proximityManager basic options
        proximityManager.configuration()
                .scanPeriod(ScanPeriod.RANGING)
                .scanMode(ScanMode.LOW_LATENCY)
                .deviceUpdateCallbackInterval(20);

        proximityManager.setIBeaconListener(createIBeaconListener());
    }


    /**
     * connect is asynchronous; the isScanning check stops a second connect from starting another
     * scan.
     */
    private void startScanning() {
        proximityManager.connect(new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                if (proximityManager.isScanning()) return;
                proximityManager.startScanning();
            }
        });
    }


    /**
     * All three callbacks filter on isBeaconMajorExist, so beacons outside the company's rooms are
     * ignored, except during the one call that finds beaconList null.
     */
    private IBeaconListener createIBeaconListener() {

        return new IBeaconListener() {


            @Override
            public void onIBeaconDiscovered(IBeaconDevice iBeacon, IBeaconRegion region) {
                // Remembers the beacon for later logs and writes an enter entry.
                if (isBeaconMajorExist(iBeacon.getMajor())) {
                    beacon = iBeacon;
                    updateEntriesNodeWhenEnter();
                }
            }

            @Override
            public void onIBeaconsUpdated(List<IBeaconDevice> iBeacons, IBeaconRegion region) {
                // Only the first device in the update list is sampled.
                if (isBeaconMajorExist(iBeacons.get(0).getMajor())) {

                    /*
                     * here I took the distance of the first index instead of iterating over all
                     * */

                    double distanceInMeter = (double) Math.round(iBeacons.get(0).getDistance() * 100) / 100;
                    // The distance is rounded to two decimals first, e.g. 1.2349 becomes 1.23.
                    distanceArray.add(distanceInMeter);

                    addStatus(distanceInMeter,iBeacons.get(0).getMajor());

                    // With ARRAY_SIZE 50 this holds on the 51st sample; the list and the counters
                    // are cleared so each decision uses a fresh batch.
                    if (distanceArray.size() > ARRAY_SIZE) {

                        distanceArray.clear();
                        int action = decide();
                        clearStatus();

                        // 1 is docked, 2 in the room, 3 signal detected and 4 signal lost,
                        // matching the index decide returns.
                        switch (action) {
                            case 1:
                                putOnSilentMode();
                                if (isBeaconMajorExist(iBeacons.get(0).getMajor())) {
                                beacon = iBeacons.get(0);
                                try {
                                    // The enter time goes both to the shared DateModel and to
                                    // SharedPref, where updateDatabaseWhenUndock reads it back.
                                    dateModel.setEnteredTime(fmt.parse(dateModel.getDate()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SharedPref.write("TIME_ENTERED", dateModel.getDate());
                                // "null" is the string sentinel for no saved room; the first dock
                                // stores the major, and later docks compare against it and
                                // overwrite it when it differs.
                                String savedMajor = SharedPref.read("MAJOR", "null");
                                if (savedMajor.equalsIgnoreCase("null")) {
                                    SharedPref.write("MAJOR", String.valueOf(iBeacons.get(0).getMajor()));
                                }else if(String.valueOf(beacon.getMajor()).equalsIgnoreCase(savedMajor)){
                                    /*
                                     * He went to the same room.
                                     *
                                     * */
                                    isSameRoom = true;

                                }else {
                                    isSameRoom = false;
                                    SharedPref.write("MAJOR", String.valueOf(iBeacons.get(0).getMajor()));

                                }

                            }
                            break;
                            case 2:
                                // Notification first, then the ringer restore, which itself runs
                                // after UNDOCK_DELAY.
                                if (SettingsModel.getInstance().isEnableNotification())sendNotification(getApplicationContext());
                                putOnNormalMode();
                                break;
                            case 3:
                                putOnNormalMode();
                                break;
                            case 4:
                                putOnNormalMode();
                                break;
                        }

                    }

                }
            }



            @Override
            public void onIBeaconLost(IBeaconDevice iBeacon, IBeaconRegion region) {
                // Writes a leave entry; the major recorded comes from the stored beacon field, not
                // from the lost device.
                if (isBeaconMajorExist(iBeacon.getMajor())) {
                    updateEntriesNodeWhenLeft();
                }

            }
        };

    }


    /**
     * Radii return to their defaults, so the next samples use either the defaults or the values of
     * the matching room.
     */
    private void scanningStarted() {
        resetRoomRadius();
        resetDockRadius();
        startScanning();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
               onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Stops the auto-reply timer and releases the scanning service.
        timer.cancel();
        proximityManager.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed on the Setting screen, so they are reloaded; fetchData reads
        // the counts only when a cached value is missing.
        readSavedSettings();
        fetchData();
    }


    private void resetRoomRadius() {
        roomRadius = 2;

    }

    private void resetDockRadius() {
        dockRadius = 20;
    }

    /**
     * The first container record whose major matches sets both radii; with no match the previous
     * values stay.
     */
    private void addStatus(double distance,int major) {
        /*
        *  get the dockRadius and roomRadius from the container here.
        *  if they are found set them to the right variable, if not keep the current values
        * */
        for (BeaconData bd : BeaconDataContainer.getInstance()){
            if (bd.getMajor().equalsIgnoreCase(String.valueOf(major))){
                // Docking and enter values are stored as text and parsed as doubles.
                dockRadius = Double.parseDouble(bd.getDocking());
                roomRadius = Double.parseDouble(bd.getEnter());
                break;
            }

        }

        // With docking 0.5 and enter 2, a reading of 5 raises only SIGNAL_LOST, 3 only
        // SIGNAL_DETECTED, 0.3 only IN_DOCK and 1.5 only IN_ROOM; a reading of exactly 4 raises
        // neither of the first two.
        if (distance > 4) {
            SIGNAL_LOST++;
        }

        if (distance < 4 && distance > roomRadius) {
            SIGNAL_DETECTED++;
        }

        if (distance < dockRadius) {
            IN_DOCK++;
        }

        if (distance < roomRadius  && distance > dockRadius) {
            IN_ROOM++;
        }

    }


    private void clearStatus() {
        SIGNAL_DETECTED = 0;
        SIGNAL_LOST = 0;
        IN_ROOM = 0;
        IN_DOCK = 0;
    }

    /**
     * Ties go to the earlier candidate: dock beats room, room beats detected, detected beats lost.
     * For example, dock 20, room 20 and detected 11 return 1.
     */
    private int decide() {
        int max = IN_DOCK;
        int index = 1;
        if (IN_ROOM > max) {
            max = IN_ROOM;
            index = 2;
        }
        if (SIGNAL_DETECTED > max) {
            max = SIGNAL_DETECTED;
            index = 3;

        }
        if (SIGNAL_LOST > max) {
            max = SIGNAL_LOST;
            index = 4;
        }
        return index;
    }

    /**
     * Do-not-disturb access exists only from API 23, so older versions request nothing.
     */
    private void requestMutePermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp();
            }
        } catch (SecurityException e) {
            System.out.println(e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Setting the silent ringer needs notification policy access on API 23 and up, so the
        // settings page opens when access is missing; ON_DO_NOT_DISTURB_CALLBACK_CODE is not
        // checked in onActivityResult.
        if (!notificationManager.isNotificationPolicyAccessGranted()){
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivityForResult(intent, ON_DO_NOT_DISTURB_CALLBACK_CODE);
        }

    }


    /**
     * Acts only when DND is enabled; the dock entry is written only when the ringer actually
     * changes, so repeated dock decisions do not log again.
     */
    private void putOnSilentMode(){
        if (SettingsModel.getInstance().isEnableDND()){
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                /* Log the docking event. */
                updateEntriesNodeWhenDock();
            }


        }
    }

    private void putOnNormalMode(){
        if (SettingsModel.getInstance().isEnableDND()){

            // Each call replaces the handler and runnable fields; after UNDOCK_DELAY the ringer is
            // restored only if it is not already normal, and only then are the undock entry, exit
            // time and minutes recorded.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        /* Log the undocking event and save the exit time. */
                        updateEntriesNodeWhenUnDock();
                        try {
                            dateModel.setExitTime(fmt.parse(dateModel.getDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The exit stamp is saved before updateDatabaseWhenUndock, which needs
                        // both stamps.
                        SharedPref.write("TIME_EXIT", dateModel.getDate());
                        updateDatabaseWhenUndock();

                        }

                    // Removes any other pending posts of this runnable from this handler.
                    handler.removeCallbacks(runnable);
                    }
            };
            handler.postDelayed(runnable, UNDOCK_DELAY);
        }
    }


    /**
     * Timing alternates between calls: the first sets start and end to now, giving zero minutes,
     * and the next sets only end, so only that closing call can reach ten minutes and clear
     * isSentNotificationAlready.
     */
    private void sendNotification(Context context) {
        if (!isOutsideRoom) {
            /*
             * First time outside the room: start timing
             * */
            startTime = System.currentTimeMillis();
            endTime = System.currentTimeMillis();
            isOutsideRoom = true;
        } else {
            endTime = System.currentTimeMillis();
            isOutsideRoom = false;
        }
        isOutsideForTenMinutes();


        // Skips repeats while the user stays with the same room; a new room, or a closed window of
        // ten minutes or more, lets a notification through.
        if (isSentNotificationAlready && isSameRoom) return;


        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("JUCE")
                    .setSmallIcon(R.drawable.ic_message)
                    .setContentText("Hi, have a great meeting \uD83E\uDD18 Go JUCE \u26A1")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setContentTitle("JUCE")
                    .setSmallIcon(R.drawable.ic_message)
                    .setContentText("Hi, have a great meeting \uD83E\uDD18 Go JUCE \u26A1")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Tapping the notification opens this activity; FLAG_UPDATE_CURRENT keeps any existing
        // PendingIntent and updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            // Plays the default notification sound directly; failures are printed and ignored, so
            // the notification is still posted.
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed id 0, so each notification replaces the previous one.
        mNotificationManager.notify(0, builder.build());
        isSentNotificationAlready = true;
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Uses the same CHANNEL_ID as the builder in sendNotification.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * @param permissions
     * method to verify and request for permissions, if they are not there for that user
     */
    private void verifyPermission(String[] permissions) {
        Log.d(TAG, "verifyPermission: verifying the permission");
        // Asynchronous: the call returns at once, and the user's answer arrives later under
        // VERIFY_PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(MainActivity.this, permissions, MainActivity.VERIFY_PERMISSION_REQUEST);
    }

    /**
     * @param permission
     * method to check whether all the given permissions are granted
     */
    private boolean checkPermissionArray(String[] permission) {
        // Returns false at the first permission not granted; an empty array returns true.
        Log.d(TAG, "checkPermissionArray: checking permission Array");
        for (int i = 0; i < permission.length; i++) {
            if (!checkPermissions(permission[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean checkPermissions(String permission) {
        Log.d(TAG, "checkPermissions: checking permission : " + permission);
        int permissionRequest = ActivityCompat.checkSelfPermission(MainActivity.this, permission);
        if (permissionRequest != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkPermissions: Permission Was not granted for :" + permission);
            return false;
        } else {
            Log.d(TAG, "checkPermissions: Permission Was granted for :" + permission);
            return true;
        }
    }

    public static final int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * request code used when asking for permissions
     */
    private static final int VERIFY_PERMISSION_REQUEST = 426;

    /**
     * Works in whole minutes: the seconds are divided by 60 as integers before widening, so 599
     * seconds gives 9 and 600 gives 10. At 10 or more it re-enables notifications and returns
     * true.
     */
    private boolean isOutsideForTenMinutes() {
        long diffInMilli = endTime - startTime;
        long milliSecondsToSeconds = diffInMilli / 1000;
        double secondsToMinutes = milliSecondsToSeconds / 60;

        System.out.println("time:" + secondsToMinutes);
        if (secondsToMinutes >= 10) {
            isSentNotificationAlready = false;
            return true;
        }
        return false;

    }


    /**
     * Defaults on first run: notifications on, auto-reply off, DND on.
     */
    private void readSavedSettings() {
        SettingsModel.getInstance().setEnableNotification(SharedPref.read("settings_enable_notification", true));
        SettingsModel.getInstance().setEnableAutoReply(SharedPref.read("settings_auto_reply", false));
        SettingsModel.getInstance().setEnableDND(SharedPref.read("settings_auto_dnd", true));
    }

    /**
     * Rebuilds the shared reply list from the local "beacon" database, creating the table on first
     * use so the query never hits a missing table.
     */
    private void readData() {
        ReplyArray.replyArray.clear();
        SQLiteDatabase sqLiteDatabase = this.openOrCreateDatabase("beacon", Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS replyData ( id INTEGER PRIMARY KEY, reply VARCHAR(200) NOT NULL);");
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM replyData", null);
        while (cursor.moveToNext()) {
            String reply = cursor.getString(cursor.getColumnIndex("reply"));
            ReplyArray.replyArray.add(reply);
        }
        cursor.close();
        sqLiteDatabase.close();
    }


    private void updateReplyMessage(){
        if (ReplyArray.replyArray.size() > 0) {
            // The saved "checkbox_position" index selects the reply, defaulting to the first.
            SettingsModel.getInstance().setReplyMessage(ReplyArray.replyArray.get(SharedPref.read("checkbox_position",0)));
        }else {
            SettingsModel.getInstance().setReplyMessage("Default Message");
        }
    }


    private void updateDatabaseWhenUndock() {
        Date enteredDate = null;
        Date exitDate = null;

        String enteredTime = SharedPref.read("TIME_ENTERED","null");
        String exitTime = SharedPref.read("TIME_EXIT","null");

        System.out.println("Enter time:"+enteredTime);
        System.out.println("Exit time:"+exitTime);

        // The "null" string marks a missing stamp; without both stamps there is nothing to add.
        if (enteredTime.equalsIgnoreCase("null") || exitTime.equalsIgnoreCase("null"))return;

        try {
            enteredDate = fmt.parse(enteredTime);
            exitDate = fmt.parse(exitTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = exitDate.getTime() - enteredDate.getTime();
        // The result is in whole minutes. For example, an enter of 10:00:00 and an exit of 12:30:00
        // gives 150.
        minutesInOffice = TimeUnit.MILLISECONDS.toMinutes(difference);
        // The company total is stored as text under the key made of the company code plus "
        // Minutes"; a missing node counts as "0".
        reference.child(User.getInstance().getCompanyCode() + " Minutes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    snapValue = "0";
                } else {
                    snapValue = (String) snapshot.getValue();
                }

                int old_minutes = Integer.parseInt(snapValue);
                // The new value is the old value plus 1 plus minutesInOffice. For example, a
                // stored "120" with 150 minutes gives "271".
                int new_minutes = 1 + old_minutes;
                reference.child(User.getInstance().getCompanyCode() + " Minutes").setValue(String.valueOf(minutesInOffice + new_minutes));
                User.getInstance().setCompanyHours(String.valueOf(minutesInOffice + new_minutes));
                // Shows the new total in whole hours, e.g. "271" becomes "4".
                totalHours.setText(convertToHours(User.getInstance().getCompanyHours()));

                /* Reset the saved enter & exit times so old and new data don't get mixed. */
                SharedPref.write("TIME_ENTERED","null");
                SharedPref.write("TIME_EXIT","null");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Appends a "Left the Office" record whose key is the current child count plus one, so keys
     * run 1, 2, 3 while no record is removed; each record holds the beacon major, company code,
     * user id, action and timestamp.
     */
    private void updateEntriesNodeWhenLeft() {
        reference.child("Entries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long id = snapshot.getChildrenCount() + 1;
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Entries").child(String.valueOf(id));
                reference.child("MAJORVALUE").setValue(String.valueOf(beacon.getMajor()));
                reference.child("CompanyCode").setValue(User.getInstance().getCompanyCode());
                reference.child("UserID").setValue(User.getInstance().getUserID());
                reference.child("Action").setValue("Left the Office");
                reference.child("TimeStamp").setValue(getDate());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Same record layout as updateEntriesNodeWhenLeft, with the action "Entered the Office".
     */
    private void updateEntriesNodeWhenEnter() {
        reference.child("Entries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long id = snapshot.getChildrenCount() + 1;
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Entries").child(String.valueOf(id));
                reference.child("MAJORVALUE").setValue(String.valueOf(beacon.getMajor()));
                reference.child("CompanyCode").setValue(User.getInstance().getCompanyCode());
                reference.child("UserID").setValue(User.getInstance().getUserID());
                reference.child("Action").setValue("Entered the Office");
                reference.child("TimeStamp").setValue(getDate());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Same record layout, with the action "Docked the phone".
     */
    private void updateEntriesNodeWhenDock() {
        reference.child("Entries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long id = snapshot.getChildrenCount() + 1;
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Entries").child(String.valueOf(id));
                reference.child("MAJORVALUE").setValue(String.valueOf(beacon.getMajor()));
                reference.child("CompanyCode").setValue(User.getInstance().getCompanyCode());
                reference.child("UserID").setValue(User.getInstance().getUserID());
                reference.child("Action").setValue("Docked the phone");
                reference.child("TimeStamp").setValue(getDate());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    /**
     * Same record layout, with the action "UnDocked the phone".
     */
    private void updateEntriesNodeWhenUnDock() {
        reference.child("Entries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long id = snapshot.getChildrenCount() + 1;

                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Entries").child(String.valueOf(id));
                reference.child("MAJORVALUE").setValue(String.valueOf(beacon.getMajor()));
                reference.child("CompanyCode").setValue(User.getInstance().getCompanyCode());
                reference.child("UserID").setValue(User.getInstance().getUserID());
                reference.child("Action").setValue("UnDocked the phone");
                reference.child("TimeStamp").setValue(getDate());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /*Get number of users and total hours using database*/
    private void fetchData() {

        // Reads Firebase only when a cached value is missing, so once both are set, later resumes
        // skip the reads.
        if (User.getInstance().getCompanyHours() == null || User.getInstance().getCompanyHours().equalsIgnoreCase("") || User.getInstance().getCompanyUsers() == null || User.getInstance().getCompanyUsers().equalsIgnoreCase("")){
            // The value of the company-code node is used as the user count.
            reference.child(User.getInstance().getCompanyCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        totalUsers.setText(snapshot.getValue().toString());
                        User.getInstance().setCompanyUsers(snapshot.getValue().toString());
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            // The minute total is shown in hours but cached in minutes.
            reference.child(User.getInstance().getCompanyCode() + " Minutes").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        totalHours.setText(convertToHours(snapshot.getValue().toString()));
                        User.getInstance().setCompanyHours(snapshot.getValue().toString());
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }



    }

    /**
     * Uses the same pattern as fmt, so these timestamps can be parsed back with it.
     */
    private String getDate() {
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date());
        System.out.println(date);
        return date;
    }

    /*
    * before paying attention to the major broadcast by a beacon in order
    * to identify the room, make sure that this room exists in the rooms field
    * then proceed forward, otherwise ignore it
    * */
    private boolean isBeaconMajorExist(int major) {
        // A null list triggers a reload, and getAllBeaconMajor assigns a new empty list at once;
        // only this one call accepts every major, and later calls reject all until the Firebase
        // data arrives.
        if (beaconList == null) {
            getAllBeaconMajor();// get the beaconList again
            /* the list is being reloaded in the background; until it is known every major is accepted */

            return true;
        } else {
            return beaconList.contains(major);
        }

    }



    /**
     * The list is replaced before the company check, so with no saved company code it stays empty
     * and every beacon is rejected.
     */
    private void getAllBeaconMajor() {
        beaconList = new ArrayList<>();

        String compCode = SharedPref.read("CompanyCode", "");

        if (TextUtils.isEmpty(compCode)) return;
        // The saved code is upper-cased to form the key under companies.
        compCode = compCode.toUpperCase();

        reference.child("companies").child(compCode).child("nrooms").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        BeaconData beaconData = postSnapshot.child("roombeacon").getValue(BeaconData.class);
                        // Each major is stored as text in the room's roombeacon child and parsed
                        // to int to match IBeaconDevice.getMajor.
                        beaconList.add(Integer.parseInt(beaconData.getMajor()));
                        System.out.println("Beacon List: " + beaconList.toString());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (error != null)
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

   /**
    * Integer division drops the remainder, e.g. "150" minutes gives "2".
    */
   private String convertToHours(String value){
        return Integer.parseInt(value) / 60 + "";
   }


    /**
     * Runs on each onCreate and appends to the singleton without clearing it; addStatus uses the
     * first record whose major matches.
     */
    private void fillDataFromFirebase() {
        /*
        fill the container with the room data of the company
        * */

        String compCode = SharedPref.read("CompanyCode", "");

        if (TextUtils.isEmpty(compCode)) return;
        compCode = compCode.toUpperCase();

        reference.child("companies").child(compCode).child("nrooms").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        BeaconData beaconData = postSnapshot.child("roombeacon").getValue(BeaconData.class);
                        BeaconDataContainer.getInstance().add(beaconData);
                    }
                }
                System.out.println("beacon container: " + BeaconDataContainer.getInstance().toString());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (error != null)
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

}
