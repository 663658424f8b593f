/*
 * Checks that Setting's switches and chosen reply reach the home screen through the preferences
 * and SettingsModel. Also checks that missed calls broadcast to CallReceiver are answered by SMS
 * only when auto-reply is on. Broadcasts are delivered by idling the main looper. The home
 * screen's timer runs on real time, so waitForTimer sleeps for real.
 */
package com.welderen.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.MissedCallsArray;
import com.welderen.beacon.model.ReplyArray;
import com.welderen.beacon.model.SettingsModel;
import com.welderen.beacon.settings.Setting;
import com.welderen.beacon.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void signIn() {
        Fixture.signIn(Fixture.CODE);
        // Clearing the last-message record stops an SMS sent in an earlier test from satisfying
        // this test's checks.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void switchesAndChosenReplyReachTheHomeScreen() {
        ActivityController<MainActivity> home = Fixture.start();
        home.get().findViewById(R.id.settingsBut).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        Setting setting = Robolectric.buildActivity(Setting.class, open).setup().get();
        // Each click flips a switch from its default: notification and do-not-disturb to off,
        // auto-reply to on.
        setting.findViewById(R.id.notificationSwitch).performClick();
        setting.findViewById(R.id.autoReplySwitch).performClick();
        setting.findViewById(R.id.dndSwitch).performClick();

        EditText reply = setting.findViewById(R.id.replyText);
        // With empty text the click only shows a toast and adds nothing.
        setting.findViewById(R.id.addReply).performClick();
        assertEquals("Type a reply first", ShadowToast.getTextOfLatestToast());
        assertTrue(ReplyArray.replyArray.isEmpty());
        reply.setText("In a meeting");
        setting.findViewById(R.id.addReply).performClick();
        reply.setText("Call you back");
        setting.findViewById(R.id.addReply).performClick();
        ListView list = setting.findViewById(R.id.replyList);
        // Clicking row 1 saves position 1 and copies "Call you back" into SettingsModel at once.
        list.performItemClick(null, 1, 1);
        assertEquals("Call you back", SettingsModel.getInstance().getReplyMessage());

        // Pausing and resuming makes the home screen read the switches back from the preferences.
        home.pause().resume();
        assertFalse(SettingsModel.getInstance().isEnableNotification());
        assertTrue(SettingsModel.getInstance().isEnableAutoReply());
        assertFalse(SettingsModel.getInstance().isEnableDND());

        // With the message cleared, a fresh launch restores it from the saved position. A reopened
        // Setting lists both replies with row 1 checked.
        SettingsModel.getInstance().setReplyMessage(null);
        Fixture.launch();
        assertEquals("Call you back", SettingsModel.getInstance().getReplyMessage());
        ListView reopened = Robolectric.buildActivity(Setting.class, open).setup().get().findViewById(R.id.replyList);
        assertEquals(2, reopened.getCount());
        assertEquals(1, reopened.getCheckedItemPosition());
    }

    @Test
    public void missedCallGetsTheReplyWhenAutoReplyIsOn() throws Exception {
        SharedPref.write("settings_auto_reply", true);
        ActivityController<MainActivity> home = Fixture.start();
        // Ringing followed directly by idle, with no off-hook state between, is what CallReceiver
        // records as a missed call.
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        waitForTimer();
        // The SMS goes to the caller's number with "Default Message", as no reply was chosen in
        // this test. The number then leaves the waiting list.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        assertEquals("Default Message", sms.getText());
        assertTrue(MissedCallsArray.getInstance().missedCallsArray.isEmpty());

        // Other tests' screens stay open in this process, so the destroyed screen's own timer is checked.
        Field field = MainActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(home.get());
        home.destroy();
        // java.util.Timer throws IllegalStateException when asked to schedule after it has been
        // cancelled, so this shows that destroying the screen cancelled its timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void noReplyWhenAutoReplyIsOffOrTheCallIsAnswered() throws InterruptedException {
        Fixture.launch();
        // An answered call passes through off-hook, so when idle arrives the last state is not
        // ringing and nothing is recorded.
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(MissedCallsArray.getInstance().missedCallsArray.isEmpty());
        // With auto-reply at its default of off, the missed call stays in the list and no SMS is
        // sent.
        call(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        waitForTimer();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, MissedCallsArray.getInstance().missedCallsArray.size());
    }

    private static void call(String... states) {
        // Each state goes out as a phone-state broadcast with the same number. Idling after each
        // one delivers them in order, so CallReceiver's last state follows every step.
        for (String state : states) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
            Fixture.idle();
        }
    }

    /** The home screen's java.util.Timer runs on the wall clock, every 5 s. */
    private static void waitForTimer() throws InterruptedException {
        // 55 sleeps of 100 ms make 5.5 s, just over one 5 s timer period. Idling after each sleep
        // runs whatever was queued on the main looper meanwhile.
        for (int i = 0; i < 55; i++) {
            Thread.sleep(100);
            Fixture.idle();
        }
    }
}
