/*
 * Drives the home screen by feeding beacon readings to the proximity manager created last. Checks
 * the ringer, the posted notifications and the entries written to the Firebase database. Each test
 * starts from Fixture's freshly seeded company, so entries are numbered from 1. The main looper is
 * idled or advanced to run posted work, including the two-second delay before the ringer comes
 * back.
 */
package com.welderen.beacon;

import static com.welderen.beacon.Fixture.ROOM_A;
import static com.welderen.beacon.Fixture.ROOM_B;
import static com.welderen.beacon.Fixture.play;
import static com.welderen.beacon.Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;
import android.os.Looper;

import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private AudioManager audio;
    private NotificationManager notifications;

    @Before
    public void signIn() {
        // Before each test this reseeds the database and signs in user u7 of the fixture company.
        // The system services are then taken from the current test application.
        Fixture.signIn(Fixture.CODE);
        audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void bluetoothOkStartsScanningAndCancelClosesTheScreen() {
        MainActivity home = Fixture.launch();
        // Launching without answering leaves the Bluetooth-enable request pending, and scanning
        // has not started yet.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).peekNextStartedActivityForResult().intent.getAction());
        assertFalse(ProximityManagerFactory.lastCreated().isScanning());
        // Answering RESULT_OK starts scanning and destroying the screen stops it. Answering
        // RESULT_CANCELED finishes the screen.
        ActivityController<MainActivity> scanning = Fixture.launch(Activity.RESULT_OK);
        assertTrue(ProximityManagerFactory.lastCreated().isScanning());
        scanning.destroy();
        assertFalse(ProximityManagerFactory.lastCreated().isScanning());
        assertTrue(Fixture.launch(Activity.RESULT_CANCELED).get().isFinishing());
    }

    @Test
    public void companyBeaconsWriteOfficeEntries() {
        Fixture.launch(Activity.RESULT_OK);
        ProximityManager manager = ProximityManagerFactory.lastCreated();
        // Discovering a seeded room's beacon writes entry 1 with the room major, the signed-in
        // company and user, and a timestamp.
        manager.discover(new IBeaconDevice(ROOM_A, 7));
        Fixture.idle();
        assertEquals("Entered the Office", read("Entries/1/Action"));
        assertEquals("101", read("Entries/1/MAJORVALUE"));
        assertEquals(Fixture.CODE, read("Entries/1/CompanyCode"));
        assertEquals("u7", read("Entries/1/UserID"));
        assertNotNull(read("Entries/1/TimeStamp"));
        // Losing that beacon writes "Left the Office" as entry 2. Discovering major 999, which is
        // not a seeded room, writes nothing, so entry 3 stays absent.
        manager.lose(new IBeaconDevice(ROOM_A, 9));
        manager.discover(new IBeaconDevice(999, 7));
        Fixture.idle();
        assertEquals("Left the Office", read("Entries/2/Action"));
        assertNull(read("Entries/3"));
    }

    @Test
    public void dockingSilencesAndUndockingAddsTheMinutes() {
        MainActivity home = Fixture.launch(Activity.RESULT_OK).get();
        // 0.2 m is inside the room's 0.5 m docking radius. The ringer goes silent, entry 1 records
        // the docking, and the room major and entry time are saved.
        play(ROOM_A, 0.2);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Docked the phone", read("Entries/1/Action"));
        assertEquals("101", SharedPref.read("MAJOR", "null"));
        assertNotEquals("null", SharedPref.read("TIME_ENTERED", "null"));

        long enteredBefore = System.currentTimeMillis() - Duration.ofMinutes(150).toMillis();
        // Backdating the entry time by 150 minutes makes undocking raise the company total from
        // the seeded 600 to the 751 expected below. The screen then shows 751 / 60 = 12.
        SharedPref.write("TIME_ENTERED", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(enteredBefore)));
        // Moving out to 6 m undocks, but the ringer returns to normal only once the looper is
        // advanced two seconds.
        play(ROOM_A, 6);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("UnDocked the phone", read("Entries/2/Action"));
        assertEquals("751", read(Fixture.CODE + " Minutes"));
        assertEquals("12", Fixture.text(home, R.id.tv2));
        // Undocking leaves no saved exit time; "null" here is only the default passed to read.
        assertEquals("null", SharedPref.read("TIME_EXIT", "null"));
    }

    @Test
    public void dndOffLeavesTheRingerAlone() {
        // With do-not-disturb switched off, docking neither silences the ringer nor writes any
        // entry.
        SharedPref.write("settings_auto_dnd", false);
        Fixture.launch(Activity.RESULT_OK);
        play(ROOM_A, 0.2);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(read("Entries"));
    }

    @Test
    public void roomReminderPostsTheNotificationAndRestoresTheRinger() {
        Fixture.launch(Activity.RESULT_OK);
        ProximityManagerFactory.lastCreated().discover(new IBeaconDevice(ROOM_A, 7));
        play(ROOM_A, 0.2);
        // 1.5 m is inside the default 20 m dock; the room's own radii make it "in the room".
        play(ROOM_A, 1.5);
        // Exactly one notification is posted, its channel is created, and tapping it reopens
        // MainActivity.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notifications.getNotificationChannel("alex"));
        // Two seconds later the ringer silenced by docking is back to normal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void tiesGoToDockingAndFourMetresCountsForNoSignal() {
        Fixture.launch(Activity.RESULT_OK);
        // Readings 1 to 50 are split 25 at 0.2 m and 25 at 1.5 m, and the 51st, at 4 m, completes
        // the batch. The tie goes to docking, so the ringer ends silent.
        play(ROOM_A, 0.2, 25);
        play(ROOM_A, 1.5, 25);
        play(ROOM_A, 4, 1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // After the ringer is reset by hand, a batch made only of 4 m readings silences it again.
        play(ROOM_A, 4);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    @Config(instrumentedPackages = "com.welderen.beacon.view") // its clock then follows the looper's
    public void reminderRepeatsAfterTenMinutesOutsideOrInAnotherRoom() {
        Fixture.launch(Activity.RESULT_OK);
        // The first 1.5 m batch in room B posts a reminder, and repeating it at once posts none.
        // Only after the looper is advanced ten minutes does it post again.
        assertEquals(1, remind());
        assertEquals(0, remind());
        assertEquals(0, remind());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, remind());

        // Docking in room A and then in room B lets the next batch post a reminder straight away.
        play(ROOM_A, 0.2);
        play(ROOM_B, 0.2);
        assertEquals(1, remind());
    }

    /**
     * Clears earlier notifications so the returned count covers only this one batch of 1.5 m
     * readings in room B.
     */
    private int remind() {
        notifications.cancelAll();
        play(ROOM_B, 1.5);
        return shadowOf(notifications).getAllNotifications().size();
    }
}
