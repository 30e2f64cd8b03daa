package com.galnero.diff.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import daily.reminder.NotificationRescheduler;

/**
 * Target of the reminder alarm that ReminderNotifier sets. Once the remote values are there,
 * NotificationRescheduler shows the reminder and arms the next one.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        RemoteConfig remoteConfig = RemoteConfig.instance;
        remoteConfig.fetch(new NotificationRescheduler(appContext.getSharedPreferences("daily_prefs", Context.MODE_PRIVATE), appContext));
        // A process started for this broadcast has not fetched the remote values yet.
        if (!remoteConfig.initialized) {
            remoteConfig.fetch(false);
        }
    }
}
