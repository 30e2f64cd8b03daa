/*
 * Schedules and posts reminder notifications driven by the "notification_data" JSON. That JSON
 * holds "d0", a first-day entry with a time window, "remind", an array of entries with "enabled"
 * and "schedule" in seconds, and an optional "remindTargetTime". scheduleNext keeps a single
 * AlarmManager alarm aimed at AlarmReceiver, enables CustomBootReceiver, and stores the chosen
 * reminder position in "notif_count_since_app_close". showNotification builds and posts the
 * notification from a fixed table of message strings. cancelAlarm removes the alarm by rebuilding
 * the same receiver intent and request code.
 */
package daily.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.AlarmReceiver;
import com.galnero.diff.services.CustomBootReceiver;
import com.gamma.find.diff.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReminderNotifier {
    /**
     * Returns true when now plus time seconds falls strictly between today's min and max clock
     * times. Both bounds keep the current seconds and milliseconds. Example: min "10:00", max
     * "22:00", time 600 and now 21:55 gives 22:05, which is not before 22:00, so the result is
     * false. A max earlier than min gives false for every time, and a malformed string also gives
     * false.
     */
    public static boolean isWithinWindow(int time, String min, String max) {
        try {
            String[] minSplit = min.split(":");
            String[] maxSplit = max.split(":");

            Calendar minCal = Calendar.getInstance();
            Calendar maxCal = Calendar.getInstance();
            Calendar nowPlusTime = Calendar.getInstance();

            minCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(minSplit[0]));
            minCal.set(Calendar.MINUTE, Integer.parseInt(minSplit[1]));

            maxCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(maxSplit[0]));
            maxCal.set(Calendar.MINUTE, Integer.parseInt(maxSplit[1]));

            nowPlusTime.add(Calendar.MILLISECOND, time * 1000);

            return nowPlusTime.before(maxCal) && nowPlusTime.after(minCal);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void cancelAlarm(Context context) {
        try {
            // The intent matches the one used by scheduleNext by target class and by request code
            // 0, which is how the existing alarm is found; the flags play no part in matching.
            Intent intent = new Intent(context, AlarmReceiver.class);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi;
            // FLAG_IMMUTABLE exists only from API 23, which is why every PendingIntent here is
            // built in two branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pi = PendingIntent.getBroadcast(
                        context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );
            else
                pi = PendingIntent.getBroadcast(
                        context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
            // am.cancel removes the scheduled alarm, and pi.cancel then invalidates the
            // PendingIntent token itself.
            am.cancel(pi);
            pi.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * NotificationChannel needs API 26, so this is reached only through createChannel's version
     * check. Its ID must match the one given to the builders in showNotification.
     */
    private static NotificationChannel getChannel(Context context) {
        return new NotificationChannel(
                "diffs_custom_channel",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static void createChannel(NotificationManager notificationManager, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getChannel(context));
        }
    }

    /**
     * Returns how long to wait, in milliseconds. With no target time it is simply schedule
     * seconds. Otherwise it is today's target clock time plus schedule seconds, measured from
     * currentMillis.
     */
    public static long computeDelayMillis(int schedule, long currentMillis, String targetTime) {
        if (targetTime == null) {
            return 1000L * schedule;
        }
        // These defaults, 17:30, are used when the target string is malformed or is missing its
        // colon part.
        int hour = 17, min = 30;
        try {
            Calendar targetCal = Calendar.getInstance();
            String[] tokens = targetTime.split(":");
            targetCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
            targetCal.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
            // Reading the fields back turns lenient values into normal ones. Example: "24:15"
            // rolls over to 00:15 on the next day, and only hour 0 and minute 15 are kept.
            hour = targetCal.get(Calendar.HOUR_OF_DAY);
            min = targetCal.get(Calendar.MINUTE);
        } catch (Throwable ignored) {
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Example: with currentMillis at 16:00, target "17:30" and schedule 86400, the delay ends
        // at 17:30 the next day, which is 25.5 hours. A target already passed with schedule 0
        // gives a negative difference, which is raised to 2000 ms.
        cal.add(Calendar.SECOND, schedule);
        return Math.max(2000L, cal.getTimeInMillis() - currentMillis);
    }

    public static void scheduleNext(Context context, long currentCustomMillis, String info, boolean immediately) {
        try {
        SharedPreferences activityPrefs = context.getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
        // Notifications count as allowed while "has_notifications" has never been written.
        if (info.trim().isEmpty() || !activityPrefs.getBoolean("has_notifications", true)) {
            return;
        }

        // -1 is the sentinel that means "use the current time".
        if (currentCustomMillis == -1) {
            currentCustomMillis = System.currentTimeMillis();
        }

        JSONObject data = new JSONObject(info);

        SharedPreferences prefs = context.getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
        int count = prefs.getInt("notif_count_since_app_close", 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);

        if (data.has("d0")) {
                    JSONObject dayFirst = data.getJSONObject("d0");
                    // The first-day entry is tried only when the caller asks for it or a first-day
                    // alarm is already pending (count -1). It must be enabled, and its fire time
                    // must fall inside its minTime/maxTime window.
                    if ((immediately || count == -1) && dayFirst.getInt("enabled") == 1
                && ReminderNotifier.isWithinWindow(dayFirst.getInt("schedule"),
                            dayFirst.getString("minTime"), dayFirst.getString("maxTime"))) {
                        // -1 marks "d0" as pending; NotificationRescheduler reads that value as
                        // the "d0" entry when the alarm fires.
                        prefs.edit().putInt("notif_count_since_app_close", -1).apply();
                        PendingIntent pending_intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pending_intent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pending_intent = PendingIntent.getBroadcast(context, 0, i, 0);
                        }
                        long millis = System.currentTimeMillis() + dayFirst.getInt("schedule") * 1000;
                        // Request code 0 and the same intent mean a new alarm replaces any pending
                        // one.
                        mgr.set(AlarmManager.RTC_WAKEUP, millis, pending_intent);

                        ComponentName receiver = new ComponentName(context, CustomBootReceiver.class);
                        // Enables CustomBootReceiver without killing the app.
                        context.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        return;
                    }
                }

        // The reminder path is reached when "d0" is absent, disabled, out of its window or not
        // requested.
        JSONArray arr = data.getJSONArray("remind");
        // Once the count reaches the number of reminders, no alarm is set at all.
        if (count >= arr.length()) return;

        // A pending -1 left over after "d0" was skipped starts the search at the first reminder.
        if (count < 0) count = 0;
        // First enabled reminder from the current position
        int index = count;
        // Disabled entries are skipped. If none from count onward is enabled, index ends at the
        // array length, and the early return above then stops later calls.
        for (; index < arr.length(); index++) {
            JSONObject json = arr.getJSONObject(index % arr.length());
            if (json.getInt("enabled") != 1) continue;

            int schedule = json.getInt("schedule");
            PendingIntent pending_intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pending_intent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending_intent = PendingIntent.getBroadcast(context, 0, i, 0);
            }

                    String targetTime = data.has("remindTargetTime") ? data.getString("remindTargetTime") : null;
                    // The alarm fires at least 10 seconds from now, even when the computed target
                    // lies in the past.
                    long millis = System.currentTimeMillis() + 10_000L;
                    long targetMillis = currentCustomMillis + computeDelayMillis(schedule, currentCustomMillis, targetTime);
                    millis = Math.max(millis, targetMillis);
            mgr.set(AlarmManager.RTC_WAKEUP, millis, pending_intent);

            ComponentName receiver = new ComponentName(context, CustomBootReceiver.class);
            context.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    break;
                }
        // This compares against the stored value, not the local count, which may have been raised
        // from -1 to 0. Example: count 1 with remind[1] disabled and remind[2] enabled stores 2.
        // "activityPrefs" and "prefs" refer to the same file.
        if (index != prefs.getInt("notif_count_since_app_close", 0)) {
            activityPrefs.edit().putInt("notif_count_since_app_close", index).apply();
        }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * A fixed table of 147 message strings. The positions in the config's "mess" and "title"
     * arrays select entries here.
     */
    private static final int[] messageTexts = {R.string.notification_1, R.string.notification_2, R.string.notification_3, R.string.notification_4, R.string.notification_5, R.string.notification_6, R.string.notification_7, R.string.notification_8, R.string.notification_9, R.string.notification_10, R.string.notification_11, R.string.notification_12, R.string.notification_13, R.string.notification_14, R.string.notification_15, R.string.notification_16, R.string.notification_17, R.string.notification_18, R.string.notification_19, R.string.notification_20, R.string.notification_21, R.string.notification_22, R.string.notification_23, R.string.notification_24, R.string.notification_25, R.string.notification_26, R.string.notification_27, R.string.notification_28, R.string.notification_29, R.string.notification_30, R.string.notification_31, R.string.notification_32, R.string.notification_33, R.string.notification_34, R.string.notification_35, R.string.notification_36, R.string.notification_37, R.string.notification_38, R.string.notification_39, R.string.notification_40, R.string.notification_41, R.string.notification_42, R.string.notification_43, R.string.notification_44, R.string.notification_45, R.string.notification_46, R.string.notification_47, R.string.notification_48, R.string.notification_49, R.string.notification_50, R.string.notification_51, R.string.notification_52, R.string.notification_53, R.string.notification_54, R.string.notification_55, R.string.notification_56, R.string.notification_57, R.string.notification_58, R.string.notification_59, R.string.notification_60, R.string.notification_61, R.string.notification_62, R.string.notification_63, R.string.notification_64, R.string.notification_65, R.string.notification_66, R.string.notification_67, R.string.notification_68, R.string.notification_69, R.string.notification_70, R.string.notification_71, R.string.notification_72, R.string.notification_73, R.string.notification_74, R.string.notification_75, R.string.notification_76, R.string.notification_77, R.string.notification_78, R.string.notification_79, R.string.notification_80, R.string.notification_81, R.string.notification_82, R.string.notification_83, R.string.notification_84, R.string.notification_85, R.string.notification_86, R.string.notification_87, R.string.notification_88, R.string.notification_89, R.string.notification_90, R.string.notification_91, R.string.notification_92, R.string.notification_93, R.string.notification_94, R.string.notification_95, R.string.notification_96, R.string.notification_97, R.string.notification_98, R.string.notification_99, R.string.notification_100, R.string.notification_101, R.string.notification_102, R.string.notification_103, R.string.notification_104, R.string.notification_105, R.string.notification_106, R.string.notification_107, R.string.notification_108, R.string.notification_109, R.string.notification_110, R.string.notification_111, R.string.notification_112, R.string.notification_113, R.string.notification_114, R.string.notification_115, R.string.notification_116, R.string.notification_117, R.string.notification_118, R.string.notification_119, R.string.notification_120, R.string.notification_121, R.string.notification_122, R.string.notification_123, R.string.notification_124, R.string.notification_125, R.string.notification_126, R.string.notification_127, R.string.notification_128, R.string.notification_129, R.string.notification_130, R.string.notification_131, R.string.notification_132, R.string.notification_133, R.string.notification_134, R.string.notification_135, R.string.notification_136, R.string.notification_137, R.string.notification_138, R.string.notification_139, R.string.notification_140, R.string.notification_141, R.string.notification_142, R.string.notification_143, R.string.notification_144, R.string.notification_145, R.string.notification_146, R.string.notification_147,};

    /**
     * messageIndex and titleIndex are positions in messageTexts, clamped to its range,
     * and -1 as the title uses the app name. notifIndex reaches MainActivity as
     * "notif_show_index"; the reward is passed only when positive.
     */
    public static void showNotification(Context context, int messageIndex, int titleIndex, int reward, int notifIndex) {
                Intent i = new Intent(context, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity instead of stacking a new one
                // over it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (reward > 0) {
                    i.putExtra("notif_reward_hints", reward);
                }
                i.putExtra("notif_show_index", notifIndex);
        PendingIntent pending_intent;
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent to
        // MainActivity, so the extras always belong to the latest notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pending_intent = PendingIntent.getActivity(context, 0, i,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending_intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        messageIndex = Math.max(0, Math.min(messageIndex, messageTexts.length - 1));
        titleIndex = titleIndex == -1
                ? -1
                : Math.max(0, Math.min(titleIndex, messageTexts.length - 1));

        String text = context.getString(messageTexts[messageIndex]);
        String title = context.getString(
                titleIndex == -1 ? R.string.app_name : messageTexts[titleIndex]
        );
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notification;

        // On Android 12 and later the custom view uses the layout without a title line; older
        // versions get a layout that shows both title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_large_no_title);
                expandedView.setTextViewText(R.id.notification_text, text);

            notification = new NotificationCompat.Builder(context, "diffs_custom_channel")
                        .setSmallIcon(R.drawable.ic_stat_icon_default)
                    .setContentTitle(title)
                        .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pending_intent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCustomContentView(expandedView);
        } else {
                RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_large);
                expandedView.setTextViewText(R.id.notification_title, title);
                expandedView.setTextViewText(R.id.notification_text, text);

            notification = new NotificationCompat.Builder(context, "diffs_custom_channel")
                        .setSmallIcon(R.drawable.ic_stat_icon_default)
                    .setContentTitle(title)
                        .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pending_intent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCustomContentView(expandedView);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist on API 26 and later before notify is called. Older versions have
        // no channels, so sound and vibration are set through the builder's defaults instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager, context);
        } else {
            // If earlier version channel ID is not used
                notification.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        }
        // track is false, so only the logger is set up and no first-open state is touched; if the
        // logger is already initialized, this call does nothing.
        AnalyticsLogger.instance.init(context, false);
            AnalyticsLogger.instance.logEventWithParams("local_notification_sent", Pair.create("notification_index", notifIndex + ""));
        // Every reminder uses the same ID, so a new one replaces any reminder still in the shade.
        final int id = 1;
        notificationManager.notify(id, notification.build());
    }
}
