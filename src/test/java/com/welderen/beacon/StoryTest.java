/*
 * Drives the sign-in story screen, the home screen and the calendar read under Robolectric, with
 * state put in place beforehand by Fixture. Each test builds its activities with
 * Robolectric.buildActivity and reads what they started from the shadow's queue of started
 * intents, building the next screen from that intent where needed. The nested Calendar provider
 * stands in for the device calendar and answers every query with one fixed event; only the
 * calendar test registers it.
 */
package com.welderen.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.welderen.beacon.calender.ReadCalender;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.permission.Permissions;
import com.welderen.beacon.story.StoryScreen1;
import com.welderen.beacon.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    @Test
    public void firstLaunchSignsInAndTheNextGoesHome() {
        Fixture.seed();
        StoryScreen1 story = Robolectric.buildActivity(StoryScreen1.class).setup().get();
        EditText code = story.findViewById(R.id.companyCode);
        EditText user = story.findViewById(R.id.userId);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText(Fixture.CODE);
        // The user ID is still empty here, so the click only shows a toast and starts nothing.
        story.findViewById(R.id.storyButton).performClick();
        assertEquals("Enter your company code and user ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(story).getNextStartedActivity());

        user.setText("u7");
        story.findViewById(R.id.storyButton).performClick();
        Intent home = shadowOf(story).getNextStartedActivity();
        // A successful sign-in stores the company code in SharedPref under "CompanyCode".
        assertEquals(Fixture.CODE, SharedPref.read("CompanyCode", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Fixture.idle();
        assertEquals("12", Fixture.text(main, R.id.tv1));

        // On a second start, the stored sign-in makes the story screen finish itself and hand
        // straight over to MainActivity.
        StoryScreen1 next = Robolectric.buildActivity(StoryScreen1.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpFromTheHomeScreenHidesSignInAndGoesBack() {
        Fixture.signIn(Fixture.CODE);
        MainActivity home = Fixture.launch();
        home.findViewById(R.id.helpBut).performClick();
        // Building the story screen from the help button's intent hides the sign-in fields, and
        // its button then finishes the screen instead of signing in.
        StoryScreen1 story = Robolectric.buildActivity(StoryScreen1.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, story.findViewById(R.id.companyCode).getVisibility());
        story.findViewById(R.id.storyButton).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void calendarEventsAreLoggedOnlyWithThePermission() {
        Fixture.signIn(Fixture.CODE);
        // Registering the provider under CalendarContract.AUTHORITY routes the app's calendar
        // queries to Calendar below.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        Fixture.launch();
        // Without READ_CALENDAR, a launch logs nothing under the reader's tag.
        assertTrue(ShadowLog.getLogsForTag(ReadCalender.TAG).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Fixture.launch();
        // The first launch left the log empty, so entry 0 comes from the second launch, once the
        // permission was granted.
        assertEquals("event: Standup from 1000 to 2000", ShadowLog.getLogsForTag(ReadCalender.TAG).get(0).msg);
    }

    @Test
    public void launchAsksForPermissionsAndPolicyAccess() {
        Fixture.signIn(Fixture.CODE);
        MainActivity home = Fixture.launch();
        assertArrayEquals(Permissions.READ_CALENDER, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Started in turn: the policy access settings, the permission request, the Bluetooth request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        // The queue returns its entries newest first, so this call discards the permission request
        // that sits between the other two.
        shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.READ_CALENDER);
        // Once the calendar permission is held, a fresh launch asks for the full PERMISSIONS set
        // instead.
        assertArrayEquals(Permissions.PERMISSIONS, shadowOf(Fixture.launch()).getLastRequestedPermission().requestedPermissions);
    }

    /** The device calendar, with one event. */
    public static class Calendar extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns follow the caller's projection, and the row holds three values, so a
            // projection without exactly three columns makes addRow throw; the selection is
            // ignored, so every query returns this event.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Standup", 1000L, 2000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
