/*
 * One shared instance wraps FirebaseRemoteConfig. fetch(boolean) sets up the Firebase object and
 * its defaults on first use, then starts fetchAndActivate with a SharedCallbackHandler as its
 * completion listener. fetch(listener) calls the listener at once when fetched is set, or queues
 * it for notifyListeners. The getters read typed values by key and need config, so fetch(boolean)
 * must run first.
 */
package com.galnero.diff.services;

import com.gamma.find.diff.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.consent.SharedCallbackHandler;

import java.util.ArrayList;

/**
 * The app's remote values. Until a fetch completes, the in-app defaults (res/xml/remote_config_defaults.xml)
 * answer; listeners waiting for the values are called once the fetch is done.
 */
public class RemoteConfig {
    public static final RemoteConfig instance = new RemoteConfig();

    public FirebaseRemoteConfig config;
    public final ArrayList<NotificationListener> listeners = new ArrayList<>();
    public boolean initialized;
    /**
     * Decides whether fetch(listener) calls the listener at once or queues it.
     */
    public boolean fetched;

    public interface NotificationListener {
        void onConfigLoaded(NotificationListener listener);
    }

    public void fetch(boolean force) {
        // Only the first call builds config and loads the defaults, and it does so before the
        // first fetch starts.
        if (!initialized) {
            config = FirebaseRemoteConfig.getInstance();
            config.setDefaultsAsync(R.xml.remote_config_defaults);
            initialized = true;
        }
        // Each call starts a new fetch with a new completion handler, even while an earlier fetch
        // is still running.
        config.fetchAndActivate().addOnCompleteListener(new SharedCallbackHandler(this, 2));
    }

    /** The values are in: hands them on to every listener waiting (a listener may remove itself). */
    public void notifyListeners() {
        // A copy is iterated because changing listeners while iterating it directly would throw
        // ConcurrentModificationException.
        for (NotificationListener listener : new ArrayList<>(listeners)) {
            listener.onConfigLoaded(listener);
        }
    }

    public void fetch(NotificationListener listener) {
        if (fetched) {
            listener.onConfigLoaded(listener);
        } else {
            // notifyListeners does not clear the list, and adding the same listener twice gets it
            // notified twice.
            listeners.add(listener);
        }
    }

    public long getInterstitialFrequency() {
        return config.getLong("interstitial_frequency");
    }

    public long getInterstitialMinTime() {
        return config.getLong("interstitial_min_time");
    }

    public boolean showAdsBeforeRating() {
        return config.getBoolean("show_ads_before_rating");
    }

    public boolean alwaysShowHintButton() {
        return config.getBoolean("always_show_hint_button");
    }

    public long getHintsPromoThreshold(boolean paid) {
        return config.getLong(paid ? "hints_promo_threshold_paid" : "hints_promo_threshold");
    }

    public int getHintsPromoValue() {
        // The cast cuts the long to an int, so a value outside the int range wraps.
        return (int) config.getLong("hints_promo_value");
    }

    public int getNoAdsPromoValue() {
        return (int) config.getLong("no_ads_promo_value");
    }

    public String getNotificationTexts() {
        return config.getString("notification_data");
    }

    public long getDefaultHints() {
        return config.getLong("default_hints");
    }

    public long getRechargeTime() {
        return config.getLong("hints_ads_recharge");
    }

    public int getSpecialLevelPrice() {
        return (int) config.getLong("shop_coins_special_price");
    }

    public int getHintPrice() {
        return (int) config.getLong("shop_coins_hint_price");
    }

    /** Seconds added when a timed level goes on after a video, or taken off for a wrong tap. */
    public int getExtraSeconds(boolean continued) {
        return (int) config.getLong(continued ? "game_timer_extra_seconds" : "game_timer_error_penalty");
    }

    public boolean isNativeAdEnabled(boolean beforeRating) {
        return config.getBoolean(beforeRating ? "native_ad_before_rate" : "game_over_native_ad");
    }
}
