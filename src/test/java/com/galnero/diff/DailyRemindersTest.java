/*
 * Tests the local reminder cycle through Robolectric's shadow AlarmManager and
 * NotificationManager. Stopping the activity schedules one alarm, fire() triggers it and returns
 * the newest notification, and the notification's content intent is replayed into MainActivity as
 * a tap. Expected texts come from the remote "notification_data" value read through RemoteConfig.
 * Each entry of its "remind" array lists "mess" positions, which text(int) turns into R.string
 * fields named notification_N. started() marks the first-open reminder as sent in the
 * "daily_prefs" preferences, so every test begins after it.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import com.galnero.diff.services.AlarmReceiver;
import com.galnero.diff.services.CustomBootReceiver;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The daily reminders: armed when the app goes to the background, shown when the alarm fires, opened by a tap.
 * The first-day reminder ("d0") is due only within its hours of the real day; the tests start after it went out.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRemindersTest {

    @Test
    public void backgroundArmsAReminderWhoseTapGrantsItsHints() throws Exception {
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        c.pause().stop();
        // Going to the background must leave exactly one alarm pending.
        assertEquals(1, alarms(a).getScheduledAlarms().size());

        Notification shown = fire(a);
        JSONObject first = reminder(0);
        // Which of the reminder's texts appears rotates, so the check only requires it to be one
        // of reminder 0's texts.
        assertTrue(texts(a, first).contains(text(shown)));

        int hints = a.rewardManager.getHintsCounter();
        // getSavedIntent unwraps the Intent held by the PendingIntent. Delivering it through
        // newIntent on the restarted activity mimics a tap while the app still exists.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        c.restart().newIntent(tap).resume();
        Player.settle(1000);
        // The tap adds reminder 0's "reward" to the hint count read before it.
        assertEquals(hints + first.getInt("reward"), a.rewardManager.getHintsCounter());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event local_notification_opened") && log.msg.contains("notification_index=0")));
        // Coming back to the foreground must leave no alarm scheduled.
        assertTrue("the app is open: no reminder is pending", alarms(a).getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersOffArmNothing() throws Exception {
        ActivityController<MainActivity> c = started();
        Player.click("settings_button");
        // Switches notifications off in settings, after which stopping the activity must schedule
        // nothing.
        SettingsScreenTest.clickEntry(R.string.settings_notifications);
        c.pause().stop();
        assertTrue(alarms(c.get()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootArmsTheReminderAgain() throws Exception {
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        // Destroying the activity as well leaves the boot broadcast as the only thing that can arm
        // a reminder.
        c.pause().stop().destroy();
        assertEquals("the boot receiver is switched on with the first reminder", PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                a.getPackageManager().getComponentEnabledSetting(new ComponentName(a, CustomBootReceiver.class)));

        // a reboot drops the alarms
        AlarmManager manager = a.getApplicationContext().getSystemService(AlarmManager.class);
        // Cancelling every scheduled alarm mimics the device losing its alarms on reboot.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(a).getScheduledAlarms()) manager.cancel(alarm.operation);
        a.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Player.settle(500);

        // After the boot broadcast, exactly one alarm is back and it targets AlarmReceiver.
        assertEquals(1, alarms(a).getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms(a).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** Issue 29 (12): the first-day reminder was armed, and is off by the time of a reboot: the first reminder is armed and shows. */
    @Test
    public void aRebootOnceTheFirstDayReminderIsOffShowsTheFirstReminder() throws Exception {
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        c.pause().stop().destroy();
        // Writes -1 straight into the stored count, the state this reboot starts from.
        prefs(a).edit().putInt("notif_count_since_app_close", -1).commit();
        JSONObject data = new JSONObject(RemoteConfig.instance.getNotificationTexts());
        // Switches off the "d0" entry in a copy of the remote value and publishes it, so the boot
        // handling sees the first-day reminder disabled.
        data.getJSONObject("d0").put("enabled", 0);
        OffersSteps.remote("notification_data", data.toString());
        // The finally block puts the remote value back even if the assertion fails, so later tests
        // read the normal reminders.
        try {
            AlarmManager manager = a.getApplicationContext().getSystemService(AlarmManager.class);
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(a).getScheduledAlarms()) manager.cancel(alarm.operation);
            a.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            Player.settle(500);
            // The reminder shown after the reboot must carry one of reminder 0's texts.
            assertTrue(texts(a, reminder(0)).contains(text(fire(a))));
        } finally {
            OffersSteps.restoreRemote();
        }
    }

    @Test
    public void whileTheAppStaysClosedEachReminderFollowsUntilTheLastAndItsTapStartsTheApp() throws Exception {
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        int hints = a.rewardManager.getHintsCounter();
        c.pause().stop().destroy();

        // Each pass requires exactly one pending alarm, fires it, and checks that the text belongs
        // to reminder i. The reminders must therefore follow one another in array order while the
        // app stays closed.
        JSONArray reminders = new JSONObject(RemoteConfig.instance.getNotificationTexts()).getJSONArray("remind");
        Notification shown = null;
        for (int i = 0; i < reminders.length(); i++) {
            assertEquals(1, alarms(a).getScheduledAlarms().size());
            shown = fire(a);
            assertTrue(texts(a, reminders.getJSONObject(i)).contains(text(shown)));
        }
        // After the last reminder fires, no further alarm is scheduled.
        assertTrue("none after the last", alarms(a).getScheduledAlarms().isEmpty());
        // Only one notification remains, so each shown reminder took the place of the previous
        // one.
        assertEquals("each replaced the one before", 1, shadowOf(a.getApplicationContext().getSystemService(NotificationManager.class)).size());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The activity was destroyed, so the tap is replayed as the launch intent of a brand new
        // MainActivity.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Player.settle(2000);
        // Only the last reminder's reward is expected on top of the starting hints, not the sum of
        // all rewards.
        assertEquals(hints + reminders.getJSONObject(reminders.length() - 1).getInt("reward"), opened.rewardManager.getHintsCounter());
    }

    @Test
    public void eachTimeAPositionComesAgainItShowsItsNextText() throws Exception {
        ActivityController<MainActivity> c = started();
        MainActivity a = c.get();
        // the stored rotation still holds positions of an older, longer reminder list (more than the list has now)
        prefs(a).edit().putString("notif_message_index", "4:1,5:1,6:1,7:1,8:1").commit();
        List<String> shown = new ArrayList<>();
        // Two background and foreground rounds. Each stop arms reminder 0 again, so the same
        // position comes up twice.
        for (int time = 0; time < 2; time++) {
            c.pause().stop();
            shown.add(text(fire(a)));
            c.restart().resume();
            Player.settle(500);
        }
        JSONArray texts = reminder(0).getJSONArray("mess");
        // Despite the stale stored entries, the first round must show mess[0] and the second
        // mess[1].
        assertEquals(a.getString(text(texts.getInt(0))), shown.get(0));
        assertEquals(a.getString(text(texts.getInt(1))), shown.get(1));
        // This also requires those two texts to be different strings.
        assertNotEquals(shown.get(0), shown.get(1));
    }

    /** Starts the app after its first-day reminder went out. */
    static ActivityController<MainActivity> started() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        // commit writes synchronously, so the flag is stored before the test goes on to stop the
        // activity.
        prefs(c.get()).edit().putBoolean("has_sent_first_open", true).commit();
        return c;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
    }

    static ShadowAlarmManager alarms(Context context) {
        // Always goes through the application context, so every helper inspects the same
        // AlarmManager shadow.
        return shadowOf(context.getApplicationContext().getSystemService(AlarmManager.class));
    }

    /** Fires the pending alarm (it goes to AlarmReceiver) and returns the notification then shown. */
    static Notification fire(Context context) throws InterruptedException {
        ShadowAlarmManager alarms = alarms(context);
        // If no alarm is pending, this returns null and the next line fails with a
        // NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Confirms the alarm targets AlarmReceiver before firing it, so the notification checked
        // comes from the reminder path.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        Player.settle(500);
        List<Notification> all = shadowOf(context.getApplicationContext().getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the most recently posted notification. If none was posted, get(-1) throws.
        return all.get(all.size() - 1);
    }

    /** The remote value's reminder at this position. */
    static JSONObject reminder(int position) throws Exception {
        // Parses the remote value on every call, so it reflects any value a test has just
        // published.
        return new JSONObject(RemoteConfig.instance.getNotificationTexts()).getJSONArray("remind").getJSONObject(position);
    }

    /** The texts a reminder may show: its "mess" entries, positions in the app's notification texts. */
    static List<String> texts(Context context, JSONObject reminder) throws Exception {
        List<String> texts = new ArrayList<>();
        JSONArray mess = reminder.getJSONArray("mess");
        // Each "mess" entry is an integer position resolved to a string resource through
        // text(int).
        for (int i = 0; i < mess.length(); i++) texts.add(context.getString(text(mess.getInt(i))));
        return texts;
    }

    /** The string of notification text number index (0 is notification_1). */
    static int text(int index) {
        try {
            // Looks up the static int field by name, for example index 0 → "notification_1"; the
            // null receiver works because the field is static.
            return R.string.class.getField("notification_" + (index + 1)).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an AssertionError instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static String text(Notification notification) {
        // Reads the notification's main text. If EXTRA_TEXT is absent, toString throws.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
