/*
 * Keeps a hint count in the activity's private preferences, along with a per-second recharge timer
 * that refills the count when it reaches zero. The constructor runs setup. Setup loads the
 * preferences, derives interval from remote configuration, and rebuilds timer by adding the
 * seconds that have passed since saveState last stored it. tick then increments timer once a
 * second through a Handler until isReady, reporting progress to the listener every interval
 * seconds. addHints and syncFromService reset timer to the remote recharge time, persist it,
 * notify the listener and clear the static restoring flag.
 */
package app.hints;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;

public final class HintCounter {

    /**
     * Shared by all instances. When it is set, the constructor's setup tops up the count and syncs
     * from the service, and tick stops and calls syncFromService instead of counting.
     */
    public static boolean restoring;
    public SharedPreferences prefs;
    public final Activity activity;
    public int timer = 0;
    // Seconds of timer per progress step; a full recharge takes ten steps.
    public float interval;
    public Listener listener;
    public boolean paused = false;

    /**
     * True while a tick chain is scheduled, so setup does not start a second one.
     */
    public boolean busy = false;

    public HintCounter(Activity activity) {
        this.activity = activity;
        setup(activity, false, restoring);
    }

    public final void addHints(int hints) {
        saveHintsCounter(getHintsCounter() + hints);
        // Resetting to the recharge time fills progress when interval came from that same time;
        // for example, 60 / 6 gives 10 steps.
        timer = (int) RemoteConfig.instance.getRechargeTime();
        saveState();
        if (listener != null)
            listener.onChargeProgress((int) (timer / interval), isReady());

        if (listener != null)
            listener.onHintsChanged();

        restoring = false;
    }

    public interface Listener {
        void onChargeProgress(int progress, boolean full);

        void onHintsChanged();
    }

    public final int getHintsCounter() {
        return prefs.getInt("currnent_hints_counter", (int) RemoteConfig.instance.getDefaultHints());
    }

    public final boolean isReady() {
        // Ready when progress reaches ten steps or when any hints remain. For example, interval 6
        // and timer 45 give 7 steps, so readiness then rests on the count alone.
        return ((int) (timer / interval)) >= 10 || getHintsCounter() > 0;
    }

    public final void saveHintsCounter(int value) {
        prefs.edit().putInt("currnent_hints_counter", value).apply();
    }

    public final boolean isRechargeAvailable() {
        boolean rechargeHints = false;
        try {
            rechargeHints = RemoteConfig.instance.config.getBoolean("recharge_hints");
        } catch (Throwable e) {}
        // A failing remote lookup counts as false, so recharge then depends only on hint ads being
        // unavailable.
        return rechargeHints || !canShowHintsAds();
    }

    /**
     * Must run before the other methods read prefs. The constructor passes tick false, so no timer
     * starts there.
     */
    public final void setup(Activity activity, boolean tick, boolean restore) {
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        if (listener != null)
            listener.onHintsChanged();

        if (restore) {
            // Never lowers a saved count; it only raises it to the remote default when it is below
            // that.
            saveHintsCounter(Math.max(getHintsCounter(), (int) RemoteConfig.instance.getDefaultHints()));
        }

        // Without recharge, interval and timer keep their previous values and no tick is started.
        if (!isRechargeAvailable()) {
            return;
        }

        long reloadTime;
        if (canShowHintsAds()) {
            reloadTime = RemoteConfig.instance.getRechargeTime();
        } else {
            reloadTime = 12L;
            try {
                reloadTime = RemoteConfig.instance.config.getLong("hint_recharge");
            } catch (Throwable e) {}
        }
        // The floor of 1 keeps the modulo in tick away from zero. A reloadTime of 12 gives
        // interval 1.2, and a reloadTime of 5 gives 1.
        interval = Math.max(1, reloadTime / 10f);

        // Seconds elapsed since the timer was last saved.
        long currentTime = System.currentTimeMillis() / 1000;
        // With no saved quit time the default is now, so a first run adds 0 seconds.
        int quitTime = (int) (currentTime - prefs.getLong("hints_quit_time", currentTime));
        // Example: a saved timer of 20 with a quit 100 seconds ago gives 120. Restore ignores the
        // saved timer and starts from the recharge time.
        timer = restore ? (int) RemoteConfig.instance.getRechargeTime() + quitTime : prefs.getInt("currnent_hints_timer", (int) RemoteConfig.instance.getRechargeTime()) + quitTime;

        if (listener != null)
            listener.onHintsChanged();

        if (restore) {
            syncFromService();
        }

        if (tick)
            if (isReady() && getHintsCounter() == 0) {
                // The refill gives one hint when hint ads can be shown, otherwise the remote
                // default.
                saveHintsCounter(canShowHintsAds() ? 1 : (int) RemoteConfig.instance.getDefaultHints());
                saveState();
            } else if (isRechargeAvailable() && !busy)
                tick();
    }

    public final void saveState() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            // Timer and quit time are written only when recharge applies, so setup adds elapsed
            // time only to a timer that was tracked.
            if (isRechargeAvailable()) {
                editor.putInt("currnent_hints_timer", timer);
                // Remember when quitting the app, to compute
                // how long we still have to wait so the next timer is accurate.
                editor.putLong("hints_quit_time", System.currentTimeMillis() / 1000L);
            }

            editor.apply();
        }
    }

    public final void tick() {
        // Returning without rescheduling ends the chain; busy is cleared so setup may start a new
        // one.
        if (isReady() || activity == null || paused || restoring) {
            busy = false;
            if (restoring)
                syncFromService();

            return;
        }

        busy = true;
        ++timer;
        boolean charging = !isReady();
        boolean ready = !charging;
        if (ready && getHintsCounter() == 0) {
            saveHintsCounter(canShowHintsAds() ? 1 : (int) RemoteConfig.instance.getDefaultHints());
            saveState();
        }

        if (interval > 0)
            if (timer % ((int)interval) == 0 && listener != null) {
                listener.onChargeProgress((int) (timer / interval), ready);
            }

        if (charging) {
            // Handler() binds to the calling thread's Looper, so tick must run on a thread that
            // has one.
            new Handler().postDelayed(this::tick, 1000);
        }
        else
            this.busy = false;
    }

    public final boolean shouldShowStartAds() {
        // The cast requires the activity to be a MainActivity; the same holds in canShowHintsAds.
        MainActivity mainActivity = (MainActivity)activity;
        if (!mainActivity.settings.hasHintsAds()) {
            boolean startHintsAds = false;
            try {
                startHintsAds = RemoteConfig.instance.config.getBoolean("start_hints_ads");
            } catch (Throwable e) {}
            if (!startHintsAds) {
                return false;
            }
        }
        return !mainActivity.isNoAds(true);
    }

    public final boolean canShowHintsAds() {
        MainActivity mainActivity = (MainActivity)activity;
        if (!mainActivity.settings.hasHintsAds()) {
            boolean startHintsAds = false;
            try {
                startHintsAds = RemoteConfig.instance.config.getBoolean("start_hints_ads");
            } catch (Throwable e) {}
            if (!startHintsAds) {
                return false;
            }
        }
        // Same checks as shouldShowStartAds, plus a positive remote default hint count.
        return !mainActivity.isNoAds(true) && RemoteConfig.instance.getDefaultHints() > 0;
    }

    public final void syncFromService() {
        RemoteConfig config = RemoteConfig.instance;
        // Overwrites the local count with the remote default regardless of its current value.
        saveHintsCounter((int) config.getDefaultHints());
        timer = (int) config.getRechargeTime();
        saveState();
        if (listener != null)
            listener.onChargeProgress((int) (timer / interval), isReady());

        if (listener != null)
            listener.onHintsChanged();

        restoring = false;
    }
}
