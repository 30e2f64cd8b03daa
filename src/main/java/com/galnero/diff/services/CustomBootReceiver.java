package com.galnero.diff.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import daily.reminder.BootRescheduler;

/**
 * Enabled by ReminderNotifier when it arms a reminder. After a reboot, BootRescheduler arms the
 * reminder again once the remote values are there.
 */
public class CustomBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteConfig remoteConfig = RemoteConfig.instance;
        remoteConfig.fetch(new BootRescheduler(context.getApplicationContext()));
        // A process started for this broadcast has not fetched the remote values yet.
        if (!remoteConfig.initialized) {
            remoteConfig.fetch(false);
        }
    }
}
