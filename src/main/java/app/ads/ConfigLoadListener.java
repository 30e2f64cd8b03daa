/*
 * Finishes startup ad setup once the remote config arrives: it unregisters the given listener,
 * reads the ads cache config with a built-in fallback, and initializes AdsManager with the reward
 * and app-open unit ids. Its completion callback then reloads the app-open ad on the host
 * activity's UI thread.
 */
package app.ads;

import android.content.Context;

import ads.AdsManager;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;

public final class ConfigLoadListener implements RemoteConfig.NotificationListener {
    /**
     * Typed as the marker interface but cast back to MainActivity.AppOpenHost to reach the
     * activity.
     */
    public final AppOpenManager.Host host;
    /**
     * Carries hasAds from AppOpenManager.init through to AdsManager.initialize.
     */
    public final boolean showOnLoad;
    public final AppOpenManager owner;
    public ConfigLoadListener(AppOpenManager owner, boolean showAdOnLoad, MainActivity.AppOpenHost host) {
        this.owner = owner;
        this.showOnLoad = showAdOnLoad;
        this.host = host;
    }
    @Override
    public final void onConfigLoaded(RemoteConfig.NotificationListener listener) {
        RemoteConfig.instance.listeners.remove(listener);
        Context context = this.owner.application.getApplicationContext();
        String config = "[{\"adUnitId\":\"REWARDED_AD_UNIT_ID\",\"format\":\"REWARDED\",\"queueSize\":1,\"loadInterval\":900},{\"adUnitId\":\"INTERSTITIAL_AD_UNIT_ID\",\"format\":\"INTERSTITIAL\",\"queueSize\":1,\"loadInterval\":500},{\"adUnitId\":\"APP_OPEN_AD_UNIT_ID\",\"format\":\"APP_OPEN\",\"queueSize\":1,\"loadInterval\":14400}]";
        try {
            config = RemoteConfig.instance.config.getString("ads_cache_config");
        } catch (Throwable ignore) {}
        String rewardKey = this.owner.application.getResources().getString(R.string.key_reward);
        AdsManager.initialize(context, config, rewardKey, this.owner.application.getResources().getString(R.string.key_app_open), this.showOnLoad, new Runnable() {
            @Override
            public final void run() {
                // If the host or its activity is gone when initialization completes, no reload is
                // scheduled.
                if ((ConfigLoadListener.this.host != null) && ((MainActivity.AppOpenHost) ConfigLoadListener.this.host).activity != null) {
                    ((MainActivity.AppOpenHost) ConfigLoadListener.this.host).activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            final AppOpenManager owner = ConfigLoadListener.this.owner;
                            // Uses the orientation the owner last recorded.
                            owner.loadAd(owner.landscape, null);
                        }
                    });
                }
            }
        });
    }
}
