package util;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.galnero.diff.SettingsFragment;
import com.gamma.find.diff.R;
import daily.reminder.AnalyticsLogger;

/**
 * Settings entry for the daily reminders: flips "has_notifications" in "daily_prefs" (on when
 * never stored), which ReminderNotifier reads before it arms a reminder, and swaps the icon.
 */
public final class NotificationClickListener implements View.OnClickListener {
    public final SettingsFragment owner;
    public final SharedPreferences prefs;
    public final ImageView icon;

    public NotificationClickListener(SettingsFragment settingsFragment, SharedPreferences sharedPreferences, ImageView imageView) {
        this.owner = settingsFragment;
        this.prefs = sharedPreferences;
        this.icon = imageView;
    }

    @Override
    public final void onClick(View view) {
        owner.refreshHost();
        boolean notificationsOn = !prefs.getBoolean("has_notifications", true);
        prefs.edit().putBoolean("has_notifications", notificationsOn).apply();
        icon.setImageResource(notificationsOn ? R.drawable.selector_sett_notif_on : R.drawable.selector_sett_notif_off);
        AnalyticsLogger.instance.logSimpleEvent(notificationsOn ? "settings_notifications_on" : "settings_notifications_off");
    }
}
