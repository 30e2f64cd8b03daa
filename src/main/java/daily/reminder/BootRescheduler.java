/*
 * Listens for remote config loading. When loading completes, it removes the listener it was given
 * from the config's listener list. It then reschedules the next reminder alarm from the
 * "notification_data" JSON, using the current time and no immediate first-day check. An empty,
 * blank or unreadable value leaves the alarms as they are.
 */
package daily.reminder;

import android.content.Context;

import com.galnero.diff.services.RemoteConfig;

public final class BootRescheduler implements RemoteConfig.NotificationListener {
    public final Context context;

    public BootRescheduler(Context context) {
        this.context = context;
    }

    @Override
    public final void onConfigLoaded(RemoteConfig.NotificationListener listener) {
        RemoteConfig rc = RemoteConfig.instance;
        rc.listeners.remove(listener);
        String info = "";
        try {
            info = rc.config.getString("notification_data");
        }
        catch (Throwable ignored) {
        }
        if (!info.trim().isEmpty()) {
            try {
                ReminderNotifier.scheduleNext(context, System.currentTimeMillis(), info, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
