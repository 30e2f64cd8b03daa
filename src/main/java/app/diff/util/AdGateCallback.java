/*
 * Runs after the consent flow ends to start the ad loading that waited on consent. It loads the
 * banner, the native ad fragment found by tag, the AdUnit preload once AdCacheConfigCallback has
 * marked it started, and the app-open ad. The wrapped runnable runs last, whatever was loaded.
 */
package app.diff.util;

import android.content.res.Configuration;

import com.galnero.diff.MainActivity;
import com.galnero.diff.MyApplication;

public final class AdGateCallback implements app.consent.ConsentCallback {
    public final MainActivity activity;
    public final Runnable onDone;

    public AdGateCallback(com.galnero.diff.MainActivity mainActivity, com.galnero.diff.RefreshRunnable refreshRunnable) {
        activity = mainActivity;
        onDone = refreshRunnable;
    }

    @Override 
    public final void onConsentFinished(boolean gdprEnabled) {
        MainActivity mainActivity = activity;
        if (!mainActivity.isNoAds(true)) {
            ads.BannerAd banner = mainActivity.bannerAd;
            // Skipping a banner whose view is already loading avoids a second request for it.
            if (banner.adView != null && !banner.adView.isLoading()) {
                banner.loadAd(mainActivity, true);
            }
        }
        app.ads.NativeAdFragment nativeAd = (app.ads.NativeAdFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("y0.f");
        if (nativeAd != null && !mainActivity.isNoAds(false)) {
            ads.NativeAdHolder holder = nativeAd.nativeAdLoader;
            if (holder != null) {
                // The holder's container is cleared before the reload, and a throw from loadAd is
                // swallowed so the later steps still run.
                holder.container = null;
            }
            try {
                if (holder != null && !nativeAd.destroyed) {
                    holder.loadAd(mainActivity.getApplicationContext());
                }
            } catch (Throwable t) {
            }
        }
        if (!mainActivity.isNoAds(false)) {
            ads.AdUnit adUnit = ads.AdUnit.instance;
            if (adUnit != null && adUnit.started) {
                adUnit.preloadAds(mainActivity.getApplicationContext());
            }
        }
        app.ads.AppOpenManager appOpenManager = MyApplication.appOpenAdManager;
        if (appOpenManager != null) {
            int orientation = mainActivity.getApplicationContext().getResources().getConfiguration().orientation;
            // The app-open ad is requested with true only in landscape orientation.
            appOpenManager.loadAd(orientation == Configuration.ORIENTATION_LANDSCAPE, null);
        }
        onDone.run();
    }
}
