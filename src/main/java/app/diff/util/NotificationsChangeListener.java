/*
 * Runs when the consent flow finishes. It initializes analytics, reports the stored notifications
 * setting as a user property, and fetches remote config for ad caching unless the activity was
 * restored or no ad unit exists. Last, it counts down the activity's pendingPermissionChecks and
 * may ask for notification permission. The shared state is that counter and the "daily_prefs"
 * preferences.
 */
package app.diff.util;

import android.content.Context;
import android.content.SharedPreferences;

import ads.AdUnit;
import app.consent.ConsentCallback;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import daily.reminder.AnalyticsLogger;

public final class NotificationsChangeListener implements ConsentCallback {
    public final MainActivity activity;

    public NotificationsChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // app.consent.ConsentCallback
    public final void onConsentFinished(boolean formDismissed) {
        AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
        MainActivity mainActivity = this.activity;
        analyticsLogger.init(mainActivity.getApplicationContext(), true);
        SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
        // A missing has_notifications key counts as on, so a fresh install reports "true".
        boolean notificationsOn = sharedPreferences.getBoolean("has_notifications", true);
        if (analyticsLogger.initialized && analyticsLogger.firebase != null) {
            String value = "true";
            if (!notificationsOn) {
                value = "false";
            }
            // Errors from setting the property are swallowed so the fetch and the permission
            // countdown still run.
            try {
                analyticsLogger.firebase.setUserProperty("notifications", value);
            } catch (Throwable unused) {
            }
        }
        if (!mainActivity.restored && AdUnit.instance != null) {
            // formDismissed is handed on to AdCacheConfigCallback, which runs when the fetch
            // completes.
            RemoteConfig.instance.fetch(new AdCacheConfigCallback(mainActivity, formDismissed));
        }
        // Every call decrements the count. Any call that leaves it at zero or below runs
        // requestNotificationPermission, so extra calls run it again.
        int pending = mainActivity.pendingPermissionChecks - 1;
        mainActivity.pendingPermissionChecks = pending;
        if (pending <= 0) {
            mainActivity.requestNotificationPermission(sharedPreferences);
        }
    }
}
