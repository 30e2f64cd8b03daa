/*
 * Manages a full-screen app-open ad that comes either straight from the Google Mobile Ads
 * AppOpenAd API or, once AdsManager.adsConfig exists, from that shared ads cache. init runs first:
 * it checks consent, reads the remote ads cache config, registers AppOpenReadyRunnable and starts
 * a RemoteConfig fetch whose ConfigLoadListener calls AdsManager.initialize. loadAd requests a
 * direct ad only while no cache is configured, and isAdAvailable accepts either a fresh direct ad
 * or a cached one. onAppStart and showAdIfAvailable then decide whether to show. Static flags
 * shared with AppOpenReadyRunnable record whether the startup ad was skipped or already handled.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import ads.AdsManager;

import app.consent.ConsentCallback;
import app.consent.ConsentManager;

import adformats.AdCallbackAdapter;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Date;

import org.json.JSONArray;

public final class AppOpenManager {
    /**
     * Empty marker type; code here casts the stored host back to MainActivity.AppOpenHost to reach
     * its activity.
     */
    public interface Host { }
    public AppOpenAd appOpenAd = null;
    /**
     * Held while a load is pending; both of its callbacks clear isLoading and run the caller's
     * onComplete.
     */
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Epoch millis of the last successful direct load, compared against the current time in
     * isAdAvailable.
     */
    public long loadTimeMillis = 0;
    /**
     * Static, so one showing flag covers every instance; set when the ad appears and cleared on
     * dismissal.
     */
    public static boolean isAdShowing = false;
    /**
     * Guards loadAd against starting a second request while one is in flight.
     */
    public boolean isLoading = false;
    public boolean shouldShow = false;
    public boolean landscape = false;
    public static boolean canShowOnStart = true;
    /**
     * Run whenever the startup ad is skipped, both in init and in AppOpenReadyRunnable.
     */
    public static Runnable fullScreenCallback;
    public static boolean initialized = false;
    public static boolean skipNextAd;
    /**
     * Set by init; while true, onAppStart never shows an ad.
     */
    public boolean fromResume;
    public final Application application;
    public Host activityHost;
    public static boolean configLoaded;
    /**
     * Passed to the cache's showAd; paid and reward events are deliberately ignored.
     */
    public static final class NoOpRewardListener extends AdCallbackAdapter {
        @Override
        public final void onPaidEvent(@NonNull AdValue adValue) { }
        @Override
        public final void onUserEarnedReward(@NonNull RewardItem rewardItem) { }
    }
    public AppOpenManager(Application application) {
        this.application = application;
    }
    /**
     * onComplete runs once per call: after the load succeeds or fails, or immediately when no
     * request is made.
     */
    public final void loadAd(boolean landscape, Runnable onComplete) {
        this.landscape = landscape;
        // A direct request is made only when no fresh ad is held, none is loading and no shared
        // cache is configured; with a cache, ads come from it instead.
        if (!isAdAvailable() && !isLoading && (AdsManager.adsConfig == null)) {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public final void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                    AppOpenManager.this.isLoading = false;
                    AppOpenManager.this.appOpenAd = appOpenAd;
                    // Starts the freshness window that isAdAvailable checks.
                    AppOpenManager.this.loadTimeMillis = new Date().getTime();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
                @Override
                public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load leaves appOpenAd unchanged and only clears the in-flight flag.
                    AppOpenManager.this.isLoading = false;
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            };
            // Set before the request, so a second call during the load takes the early-return
            // branch.
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                this.application, this.application.getResources().getString(R.string.key_app_open), request,
                landscape ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
            return;
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }
    /**
     * Either source counts, a direct ad or a cache entry for the app-open unit; e.g. a direct ad
     * loaded 3 h 59 min ago passes (14,340,000 < 14,400,000 ms) while one exactly 4 h old fails.
     */
    public final boolean isAdAvailable() {
        // A loaded ad counts only if it was loaded less than four hours ago.
        return ((this.appOpenAd != null) && ((new Date().getTime() - this.loadTimeMillis) < 14400000L)) || ((AdsManager.adsConfig != null) && (AdsManager.adsConfig.availableCount(this.application.getResources().getString(R.string.key_app_open)) > 0));
    }
    public final void init(final MainActivity.AppOpenHost activityHost, boolean fromResume) {
        this.activityHost = activityHost;
        this.fromResume = fromResume;
        // A missing host or activity, or a call from resume, skips the startup ad outright.
        if ((activityHost == null) || (activityHost.activity == null) || fromResume) {
            skipNextAd = true;
            if (fullScreenCallback != null) {
                fullScreenCallback.run();
            }
            return;
        }
        // Without ad consent the same skip path runs and no config fetch starts.
        if (ConsentManager.instance.canRequestAds()) {
            RemoteConfig config = RemoteConfig.instance;
            boolean hasAds = false;
            // Fallback used when the remote key cannot be read; it holds three entries, so hasAds
            // ends true unless the remote value is an empty or unparsable array.
            String ads = "[{\"adUnitId\":\"REWARDED_AD_UNIT_ID\",\"format\":\"REWARDED\",\"queueSize\":1,\"loadInterval\":900},{\"adUnitId\":\"INTERSTITIAL_AD_UNIT_ID\",\"format\":\"INTERSTITIAL\",\"queueSize\":1,\"loadInterval\":500},{\"adUnitId\":\"APP_OPEN_AD_UNIT_ID\",\"format\":\"APP_OPEN\",\"queueSize\":1,\"loadInterval\":14400}]";
            try {
                ads = config.config.getString("ads_cache_config");
            } catch (Throwable ignore) {}
            final String jsonConfig = ads.trim();
            try {
                JSONArray arr = new JSONArray(jsonConfig);
                // E.g. a remote value of "[]" has length 0, so hasAds stays false and no ready
                // callback is registered.
                if (arr.length() > 0) {
                    hasAds = true;
                }
            } catch (Throwable ignore) {}
            configLoaded = true;
            if (hasAds) {
                // The runnable acts on the first cache-ready signal and then clears itself from
                // AdsManager.
                AdsManager.secondaryCallback = new AppOpenReadyRunnable(this);
            }
            // The listener gets hasAds as its show-on-load flag and the host so it can reload on
            // the UI thread.
            config.fetch(new ConfigLoadListener(this, hasAds, activityHost));
        } else {
            skipNextAd = true;
            if (fullScreenCallback != null) {
                fullScreenCallback.run();
            }
        }
    }
    public final void onAppStart() {
        // A missing "has_rated" reads as false, so no ad is shown before the user has rated.
        boolean showAd = this.application.getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE).getBoolean("has_rated", false);
        // Refreshed here so the reload after a dismissal requests the current orientation.
        this.landscape = (this.application.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // All four must hold: not a resume, the user has rated, an ad is available and shouldShow
        // is set.
        if (!fromResume && showAd && isAdAvailable() && shouldShow) {
            showAdIfAvailable();
        }
    }
    public final void showAdIfAvailable() {
        // With a cache and an activity the cache shows the ad and the direct path is skipped;
        // without an activity control falls through to the direct checks.
        if (AdsManager.adsConfig != null) {
            if ((activityHost != null) && (((MainActivity.AppOpenHost) activityHost).activity != null)) {
                AdsManager.adsConfig.showAd(application.getResources().getString(R.string.key_app_open), ((MainActivity.AppOpenHost) activityHost).activity, new NoOpRewardListener());
                return;
            }
        }
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isAdShowing && isAdAvailable() && (activityHost != null) && (((MainActivity.AppOpenHost) activityHost).activity != null)) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public final void onAdDismissedFullScreenContent() {
                        // Clearing the ad and the static flag lets the following loadAd request a
                        // fresh ad with the same orientation.
                        appOpenAd = null;
                        isAdShowing = false;
                        loadAd(landscape, null);
                    }
                    @Override
                    public final void onAdFailedToShowFullScreenContent(AdError adError) { }
                    @Override
                    public final void onAdShowedFullScreenContent() {
                        isAdShowing = true;
                    }
                };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(((MainActivity.AppOpenHost) activityHost).activity);
        } else {
            // Reached when an ad is already showing or none is available; only the latter, with an
            // activity, asks for consent and then loads, whatever the consent result.
            if (!isAdAvailable() && (activityHost != null) && (((MainActivity.AppOpenHost) activityHost).activity != null)) {
                ConsentManager.instance.requestConsent(application.getApplicationContext(), ((MainActivity.AppOpenHost) activityHost).activity, new ConsentCallback() {
                    @Override
                    public final void onConsentFinished(boolean success) {
                        Log.d("AppOpenManager", "Can not show ad.");
                        loadAd(landscape, null);
                    }
                });
            }
        }
    }
}
