/*
 * Restart-button handler that may show an interstitial, then resets and starts the stored level
 * and dismisses the dialog. The ad needs restart_interstitial, then either a rated user or
 * start_interstitial, and finally ads not disabled and an AdUnit instance.
 */
package app.diff.util;

import android.content.DialogInterface;

import com.galnero.diff.MainActivity;

import model.LevelData;

public final class RestartDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final LevelData level;

    public RestartDialogClickListener(MainActivity mainActivity, LevelData levelData) {
        activity = mainActivity;
        level = levelData;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity2 = activity;
        com.galnero.diff.services.RemoteConfig config = com.galnero.diff.services.RemoteConfig.instance;
        boolean showInterstitial = false;
        try {
            // Every config read that throws counts as false, so a missing key means no ad.
            showInterstitial = config.config.getBoolean("restart_interstitial");
        } catch (Throwable ignored) {}
        if (showInterstitial) {
            boolean allowed = activity2.settings.hasRated();
            if (!allowed) {
                com.galnero.diff.services.RemoteConfig startConfig = com.galnero.diff.services.RemoteConfig.instance;
                try {
                    allowed = startConfig.config.getBoolean("start_interstitial");
                } catch (Throwable ignored) {}
            }
            // Example: restart_interstitial true, user not rated and start_interstitial false
            // gives no ad, while the same with a rated user shows one if ads are on.
            if (allowed && !activity2.isNoAds(false)) {
                ads.AdUnit instance = ads.AdUnit.instance;
                if (instance != null) {
                    instance.showInterstitial(activity2, -100L, -100L);
                }
            }
        }
        // resetLevel runs before startLevel, and the level starts whether or not an ad was
        // shown.
        LevelData levelData = level;
        activity2.resetLevel(levelData);
        activity2.startLevel(levelData, false);
        dialogInterface.dismiss();
    }
}
