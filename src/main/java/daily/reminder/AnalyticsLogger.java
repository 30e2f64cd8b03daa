/*
 * Sends analytics events, with Firebase Analytics as the single sink once set up. The shared
 * instance must be set up with init before anything is logged. init logs an "open" event through
 * the Facebook logger and obtains Firebase. When asked to, init also sends a one-time
 * "app_open_d3" event once three days have passed since the first tracked open, keeping that state
 * in a private preferences file. Every log method does nothing until init has succeeded and
 * silently swallows any failure.
 */
package daily.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {
    /**
     * Shared singleton; callers reach all logging through this field, so its initialized state is
     * global.
     */
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    public FirebaseAnalytics firebase;

    public SharedPreferences prefs;
    /**
     * Becomes true only after Firebase is obtained, and the catch in init resets it to false, so a
     * failed init can be retried by a later call.
     */
    public boolean initialized = false;


    public final void init(Context ctx, boolean track) {
        // Once init has succeeded, later calls return here, so a later call's track flag has no
        // effect and "open" is not logged again.
        if (initialized) return;

        try {
            AppEventsLogger.newLogger(ctx, null).logEvent("open", null);

            firebase = FirebaseAnalytics.getInstance(ctx);
            initialized = true;

            if (track) {
                prefs = ctx.getSharedPreferences(ctx.getPackageName() + ".analytics", Context.MODE_PRIVATE);
                // Seconds since the epoch, narrowed to int so it fits the stored int preference.
                final int now = (int)(System.currentTimeMillis() / 1000);

                // first_open_time uses three states: 0 means nothing stored yet, -1 means the
                // day-3 event was already sent, and any other value is the first open in seconds.
                // Example: stored 1000 and now 260201 gives a gap of 259201, which is more than
                // 259200 (three days), so the event is logged and -1 is stored.
                if (prefs.getInt("first_open_time", 0) != -1) {
                    if (prefs.getInt("first_open_time", 0) == 0) {
                        prefs.edit().putInt("first_open_time", now).apply();
                    } else if (now - prefs.getInt("first_open_time", now) > 3600 * 24 * 3) {
                        // This works here because initialized was set to true a few lines earlier.
                        logSimpleEvent("app_open_d3");
                        prefs.edit().putInt("first_open_time", -1).apply();
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any throw, including one from the preferences step after Firebase was obtained,
            // leaves the logger disabled.
            initialized = false;
        }
    }

    public final void logEvent(Bundle bundle, String eventName) {
        if (!initialized) return;

        try {
            firebase.logEvent(eventName, bundle);
        } catch (Throwable ignored) {
        }
    }

    public final void logSimpleEvent(String eventName) {
        if (!initialized) return;

        try {
            firebase.logEvent(eventName, new Bundle());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each pair's first is the key and its second is the string value; a repeated key overwrites
     * the earlier value.
     */
    public final void logEventWithParams(String eventName, Pair<String, String>... params) {
        if (!initialized) return;

        try {
            Bundle bundle = new Bundle();
            for (int i = 0; i < params.length; i++)
                bundle.putString(params[i].first, params[i].second);

            firebase.logEvent(eventName, bundle);
        } catch (Throwable ignored) {
        }
    }

    public final void logLevelEvent(String eventName, int packId, int journeyIndex, int levelNumber, int time, int hints, int orientation, int loadingTime, boolean isVictoryEvent) {
        if (!initialized) return;

        try {
            Bundle bundle = new Bundle();
            if (isVictoryEvent) {
                // The time is capped at 300 seconds, so a 400-second victory is sent as 300.
                bundle.putInt("time", Math.min(time, 60 * 5));
                bundle.putInt("hints", hints);
            }
            // packId 2 or 5 is special, 3 is daily and 6 is journey; any other pack gets a plain
            // "level_" plus levelNumber.
            final boolean specialEvent = packId == 2 || packId == 5, dailyEvent = packId == 3, journeyEvent = packId == 6;
            // Examples: packId 2 with levelNumber 37 gives "level_special_3"; packId 3 with
            // levelNumber 5 gives "level_daily_5"; packId 6 with journeyIndex 1 and levelNumber 4
            // gives "level_journey_1 _4".
            bundle.putString("level", "level_" + (specialEvent ? "special_" : (
                    dailyEvent ? "daily_" : (journeyEvent
                            ? "journey_" + journeyIndex + " _" : ""
                    )
            ))+ (specialEvent ? levelNumber / 10 : levelNumber));
            bundle.putInt("orientation", orientation);
            // The loading time is sent as a string under the key "count", not as an int.
            bundle.putString("count", "" + loadingTime);
            firebase.logEvent(eventName, bundle);
        } catch (Throwable ignored) {
        }
    }
}
