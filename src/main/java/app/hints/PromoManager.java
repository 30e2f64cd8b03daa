/*
 * Tracks four timed promotions (gift hints, hint multiplier, no-ads and hints purchase), whose
 * remaining amounts, elapsed times and periods live in a SettingsStore. The constructor loads the
 * counters. If any promotion is active and every one is past its period, it expires them at once;
 * otherwise it starts tick. tick reschedules itself every second on a Handler, refreshes the
 * elapsed time of each active promotion, expires those past their period, and tells every listener
 * the current active flags and what changed on this tick. grantPromo writes a new promotion,
 * reloads the counters and starts the loop if it is idle.
 */
package app.hints;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

import com.galnero.diff.services.RemoteConfig;

import app.diff.util.SettingsStore;

public final class PromoManager {

    public interface Listener {
        void onStateChanged(boolean hasGiftHints, boolean hasGiftHintMultiplier, boolean hasNoAds,
                             boolean hasHintsIab, boolean hasGiftHintsChanged,
                             boolean hasGiftHintMultiplierChanged, boolean hasNoAdsChanged,
                             boolean hasHintsIabChanged);
        void onActiveChanged(boolean isActive);
    }

    /**
     * For each promotion, Left is the remaining amount from the store, Progress the elapsed time,
     * and Period the length after which tick expires it.
     */
    public int giftHintsLeft = 0, giftHintsProgress = 0, giftHintsPeriod = 0;
    public int multiplierLeft = 0, multiplierProgress = 0, multiplierPeriod = 0;
    public int noAdsLeft = 0, noAdsProgress = 0, noAdsPeriod = 0;
    public int hintsPromoLeft = 0, hintsPromoProgress = 0, hintsPromoPeriod = 0;
    public int sessionWins = 0;

    public final Activity activity;
    public final SettingsStore store;
    public final ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Once true, the next tick ends the loop.
     */
    public boolean released = false;
    /**
     * True while a tick chain is scheduled; it keeps the constructor and grantPromo from starting
     * a second one.
     */
    public boolean running = false;

    public PromoManager(Activity activity, SettingsStore store) {
        this.activity = activity;
        this.store = store;

        loadCounters();
        if ((giftHintsLeft > 0 || multiplierLeft > 0 || noAdsLeft > 0 || hintsPromoLeft > 0)) {
            // Expires everything at once only when every promotion, active or not, is past its
            // period. Inactive ones usually pass because their periods default to 0.
            if (giftHintsProgress >= giftHintsPeriod && multiplierProgress >= multiplierPeriod
                    && noAdsProgress >= noAdsPeriod && hintsPromoProgress >= hintsPromoPeriod) {

                if (giftHintsProgress >= giftHintsPeriod) {
                    store.updateGiftExtra(-1, 0);
                }

                if (multiplierProgress >= multiplierPeriod) {
                    store.updateGiftHintMultiplier(-1, 0);
                }

                if (noAdsProgress >= noAdsPeriod) {
                    // The overrun beyond the period shifts both saved clock values back. For
                    // example, period 3600 and progress 3700 move them back by 100.
                    long leftover = noAdsProgress - noAdsPeriod;
                    store.saveNoAdsState(-1, -1, 0, System.currentTimeMillis() - leftover, SystemClock.elapsedRealtime() - leftover);
                }

                if (hintsPromoProgress >= hintsPromoPeriod) {
                    long leftover = hintsPromoProgress - hintsPromoPeriod;
                    store.saveHintsIab(-1, -1, 0, System.currentTimeMillis() - leftover, SystemClock.elapsedRealtime() - leftover);
                }

                // Reload so the fields reflect the expired state written above.
                loadCounters();
            } else if (!running) {
                tick();
            }
        }
    }

    public final void tick() {
        if (activity == null || released) {
            running = false;
            return;
        }

        running = true;

        boolean hasGiftHints = giftHintsLeft > 0;
        boolean hasGiftHintChange = false;
        if (hasGiftHints) {
            // Progress is refreshed only for active promotions; inactive ones keep the last loaded
            // value.
            giftHintsProgress = (int) store.getGiftExtraElapsed();
            if (giftHintsProgress >= giftHintsPeriod) {
                // Passing -1 with a zero period expires an entry here. The remaining amount is
                // then read back from the store rather than assumed to be zero.
                store.updateGiftExtra(-1, 0);
                giftHintsLeft = store.getGiftExtraHints();
                hasGiftHintChange = true;
            }
        }

        boolean hasGiftHintMultiplier = multiplierLeft > 0;
        boolean hasGiftHintMultiplierChange = false;
        if (hasGiftHintMultiplier) {
            multiplierProgress = (int) store.getGiftHintMultiplierElapsed();
            if (multiplierProgress >= multiplierPeriod) {
                store.updateGiftHintMultiplier(-1, 0);
                multiplierLeft = store.getGiftHintMultiplier();
                hasGiftHintMultiplierChange = true;
            }
        }

        boolean hasNoAds = noAdsLeft > 0;
        boolean hasNoAdsChange = false;
        if (hasNoAds) {
            noAdsProgress = (int) store.getNoAdsElapsed();
            if (noAdsProgress >= noAdsPeriod) {
                store.saveNoAdsState(-1, -1, 0, System.currentTimeMillis(), SystemClock.elapsedRealtime());
                noAdsLeft = store.getNoAdsOpts();
                hasNoAdsChange = true;
            }
        }

        boolean hasHintsPromo = hintsPromoLeft > 0;
        boolean hasHintsPromoChanged = false;
        if (hasHintsPromo) {
            hintsPromoProgress = (int) store.getHintsIabElapsed();
            if (hintsPromoProgress >= hintsPromoPeriod) {
                store.saveHintsIab(-1, -1, 0, System.currentTimeMillis(), SystemClock.elapsedRealtime());
                hintsPromoLeft = store.getHintsIabOpts();
                hasHintsPromoChanged = true;
            }
        }

        // Listeners get the current active flags on every tick, plus which promotions expired on
        // this one.
        if (listeners.size() > 0) {
            for (Listener listener : listeners) {
                listener.onStateChanged(giftHintsLeft > 0, multiplierLeft > 0, noAdsLeft > 0, hintsPromoLeft > 0,
                        hasGiftHintChange, hasGiftHintMultiplierChange, hasNoAdsChange,
                        hasHintsPromoChanged);
            }
        }

        // The loop continues while any of the four progress values is under its period, whether
        // that promotion is active or not.
        boolean busy = giftHintsProgress < giftHintsPeriod || multiplierProgress < multiplierPeriod
                || noAdsProgress < noAdsPeriod || hintsPromoProgress < hintsPromoPeriod;
        if (busy) {
            new Handler().postDelayed(this::tick, 1000);
        } else
            running = false;
    }

    public final void loadCounters() {
        giftHintsProgress = (int) store.getGiftExtraElapsed();
        multiplierProgress = (int) store.getGiftHintMultiplierElapsed();
        giftHintsLeft = store.getGiftExtraHints();
        multiplierLeft = store.getGiftHintMultiplier();
        // Periods come from the daily preferences under fixed keys and are 0 when absent.
        SharedPreferences prefs = store.dailyPrefs;
        giftHintsPeriod = prefs.getInt("gift_extra_hintssdfset345sadgghg", 0);
        multiplierPeriod = prefs.getInt("gift_hint_multiplier_period_fjkfset324gadg", 0);
        noAdsLeft = store.getNoAdsOpts();
        noAdsProgress = (int) store.getNoAdsElapsed();
        noAdsPeriod = prefs.getInt("no_ads_opt_period_324", 0);
        hintsPromoLeft = store.getHintsIabOpts();
        hintsPromoProgress = (int) store.getHintsIabElapsed();
        hintsPromoPeriod = prefs.getInt("hints_iab_opt_period_324", 0);
    }

    public final void grantPromo(int optId, int hints, int period) {
        // optId 0 to 3 select gift hints, multiplier, no-ads and hints purchase. Any other id
        // writes nothing but still reloads and notifies.
        if (optId == 0)
            store.updateGiftExtra(hints, period);
        if (optId == 1)
            store.updateGiftHintMultiplier(hints, period);
        if (optId == 2) {
            int duration = 3600000;
            try {
                // The remote value is taken as seconds and multiplied by 1000. A failing lookup
                // keeps 3600000, one hour in milliseconds.
                duration = (int) RemoteConfig.instance.config.getLong("no_ads_promo_duration") * 1000;
            } catch (Throwable e) {}
            store.saveNoAdsState(hints, period, duration, System.currentTimeMillis(), SystemClock.elapsedRealtime());
        }
        if (optId == 3) {
            int duration = 3600000;
            try {
                duration = (int) RemoteConfig.instance.config.getLong("hints_promo_duration") * 1000;
            } catch (Throwable e) {}
            store.saveHintsIab(hints, period, duration, System.currentTimeMillis(), SystemClock.elapsedRealtime());
        }

        loadCounters();
        // The loop is restarted only when it is not running, so granting during a running loop
        // does not double the tick rate.
        if (!running)
            tick();

        // onActiveChanged reports only whether no-ads is active.
        if (listeners.size() > 0) {
            for (Listener listener : listeners)
                listener.onActiveChanged(noAdsLeft > 0);
        }
    }
}
