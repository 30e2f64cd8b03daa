/*
 * Runs once remote config has loaded, to configure the app-open ad manager and start the ads SDK.
 * It removes the listener it is given, then sets the app-open manager's shouldShow from
 * has_open_ad and calls onAppStart. Next it passes ads_cache_config, or the built-in JSON array
 * when that read throws, to AdsManager.initialize along with ad unit ids from string resources.
 * The callback given to initialize fills in AdUnit.instance and sets started, which AdGateCallback
 * checks before preloading, and then calls MainActivity.loadAds.
 */
package app.diff.util;

import android.content.Context;

import app.ads.AppOpenManager;

import com.galnero.diff.MainActivity;
import com.galnero.diff.MyApplication;
import com.gamma.find.diff.R;

import org.json.JSONArray;

public final class AdCacheConfigCallback implements com.galnero.diff.services.RemoteConfig.NotificationListener {
    public final MainActivity activity;
    public final boolean ready;

    public AdCacheConfigCallback(com.galnero.diff.MainActivity mainActivity, boolean isReady) {
        activity = mainActivity;
        ready = isReady;
    }

    @Override 
    public final void onConfigLoaded(com.galnero.diff.services.RemoteConfig.NotificationListener listener) {
        String adsCacheConfig = "[{\"adUnitId\":\"ca-app-pub-0000000000000000/0000000001\",\"format\":\"REWARDED\",\"queueSize\":1,\"loadInterval\":900},{\"adUnitId\":\"ca-app-pub-0000000000000000/0000000002\",\"format\":\"INTERSTITIAL\",\"queueSize\":1,\"loadInterval\":500},{\"adUnitId\":\"ca-app-pub-0000000000000000/0000000003\",\"format\":\"APP_OPEN\",\"queueSize\":1,\"loadInterval\":14400}]";
        String debugId = adsCacheConfig;
        com.galnero.diff.services.RemoteConfig config = com.galnero.diff.services.RemoteConfig.instance;
        // Drops the passed listener from RemoteConfig's shared listener list, so that listener is
        // not notified again.
        config.listeners.remove(listener);
        AppOpenManager openManager = MyApplication.appOpenAdManager;
        if (openManager != null) {
            boolean hasAppOpen;
            com.galnero.diff.services.RemoteConfig appOpenConfig = com.galnero.diff.services.RemoteConfig.instance;
            // A failed read counts as true, so the app-open ad stays enabled unless the config
            // says false.
            try { hasAppOpen = appOpenConfig.config.getBoolean("has_open_ad"); } catch (Throwable t) { hasAppOpen = true; }
            openManager.shouldShow = hasAppOpen;
            MyApplication.appOpenAdManager.onAppStart();
        }
        MainActivity mainAct = activity;
        Context appContext = mainAct.getApplicationContext();
        String cacheConfig = adsCacheConfig;
        com.galnero.diff.services.RemoteConfig cacheConfigFile = com.galnero.diff.services.RemoteConfig.instance;
        // When the read throws, cacheConfig keeps the built-in array, and the value is passed to
        // initialize untrimmed.
        try { cacheConfig = cacheConfigFile.config.getString("ads_cache_config"); } catch (Throwable t) {}
        String rewardId = mainAct.getResources().getString(R.string.key_reward);
        String interstitialId = mainAct.getResources().getString(R.string.key_interstetial);
        String appOpenId = mainAct.getResources().getString(R.string.key_app_open);
        boolean showDebug = false;
        com.galnero.diff.services.RemoteConfig debugCfg = com.galnero.diff.services.RemoteConfig.instance;
        // showDebug is true whenever the same key, trimmed, parses as a JSON array with at least
        // one entry. The built-in fallback has three entries, so a failed read gives true, while
        // an unparsable string or an empty array gives false.
        try { debugId = debugCfg.config.getString("ads_cache_config"); } catch (Throwable t) {}
        String trimmed = debugId.trim();
        try {
            JSONArray jsonArray = new JSONArray(trimmed);
            int len = jsonArray.length();
            if (len > 0) {
                showDebug = true;
            }
        } catch (Throwable t) {}
        ads.AdsManager.initialize(appContext, cacheConfig, rewardId, appOpenId, showDebug, () -> {
            // Once the ads SDK is up: the ad unit gets its ids and revenue sink, then the ads load.
            ads.AdUnit adUnit = ads.AdUnit.instance;
            adUnit.interstitialAdUnitId = interstitialId;
            adUnit.rewardedAdUnitId = rewardId;
            adUnit.callback = bundle -> daily.reminder.AnalyticsLogger.instance.logEvent(bundle, "ad_impression");
            adUnit.started = true;
            mainAct.loadAds();
        });
    }
}
