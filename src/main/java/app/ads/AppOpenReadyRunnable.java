package app.ads;

import ads.AdsManager;

/**
 * Registered as AdsManager.secondaryCallback, which runs when the ads cache has an app-open ad.
 * The initialized flag makes its body run at most once.
 */
public final class AppOpenReadyRunnable implements Runnable {
    public final AppOpenManager manager;
    public AppOpenReadyRunnable(AppOpenManager manager) {
        this.manager = manager;
    }
    @Override
    public final void run() {
        if (!AppOpenManager.initialized) {
            AppOpenManager.skipNextAd = true;
            if (AppOpenManager.fullScreenCallback != null) {
                AppOpenManager.fullScreenCallback.run();
            }
            // Shows the app-open ad only when one is ready and showing at startup is still
            // allowed.
            if (manager.isAdAvailable() && AppOpenManager.canShowOnStart) {
                manager.onAppStart();
            }
            if (!AppOpenManager.canShowOnStart) {
                AppOpenManager.canShowOnStart = true;
            }
            AppOpenManager.initialized = true;

            // Unregisters itself so AdsManager keeps no reference after the single run.
            AdsManager.secondaryCallback = null;
        }
    }
}
