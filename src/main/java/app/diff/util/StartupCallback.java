/*
 * Startup work run when remote config has loaded. It unregisters the passed listener, sets up the
 * reward manager and syncs the daily play button on the image sets screen found by tag. It then
 * applies the stars percentage, may request notification permission, and grants starting coins on
 * first run. Each config read that throws falls back to a default: false, the empty string, or 10
 * coins.
 */
package app.diff.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galnero.diff.MainActivity;

import data.LevelColumns;
import app.levels.ImageSetsFragment;

public final class StartupCallback implements com.galnero.diff.services.RemoteConfig.NotificationListener {
    public final MainActivity activity;

    public StartupCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override 
    public final void onConfigLoaded(com.galnero.diff.services.RemoteConfig.NotificationListener listener) {
        com.galnero.diff.services.RemoteConfig.instance.listeners.remove(listener);
        activity.rewardManager.setup(activity, true, false);
        // Update daily play visibility on image sets screen
        ImageSetsFragment imageSetsFragment = (ImageSetsFragment) activity.getSupportFragmentManager().findFragmentByTag("e1.n");
        if (imageSetsFragment != null && !imageSetsFragment.playGameLocked) {
            boolean showDaily = false;
            com.galnero.diff.services.RemoteConfig config = com.galnero.diff.services.RemoteConfig.instance;
            try { showDaily = config.config.getBoolean("show_daily_play_level"); } catch (Throwable ignored) {}
            // The container is only touched when its visibility differs from what
            // show_daily_play_level asks and the toolbar is activated, so an unchanged or inactive
            // screen is left alone.
            int expected = showDaily ? View.VISIBLE : View.GONE;
            if (imageSetsFragment.playGameContainer.getVisibility() != expected
                && imageSetsFragment.toolbar.isActivated()) {
                boolean visible = false;
                com.galnero.diff.services.RemoteConfig config2 = com.galnero.diff.services.RemoteConfig.instance;
                try { visible = config2.config.getBoolean("show_daily_play_level"); } catch (Throwable ignored) {}
                // With the flag off but isNoAds(true) returning true, the button is still shown.
                if (visible || activity.isNoAds(true)) {
                    if (imageSetsFragment.playGameLocked) {
                        imageSetsFragment.playGameContainer.setVisibility(View.GONE);
                    } else {
                        imageSetsFragment.playGameContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageSetsFragment.playGameContainer.setVisibility(View.GONE);
                }
            }
        }
        // Apply star percent config
        String starPercent = "";
        com.galnero.diff.services.RemoteConfig configCfg = com.galnero.diff.services.RemoteConfig.instance;
        try { starPercent = configCfg.config.getString("stars_perc"); } catch (Throwable ignored) {}
        LevelColumns.setStarsPercent(starPercent);
        // Check daily reward remaining
        activity.pendingPermissionChecks--;
        if (activity.pendingPermissionChecks <= 0) {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
            activity.requestNotificationPermission(prefs);
        }
        // Apply start coins for first run
        if (!activity.settings.activityPrefs.getBoolean("has_start_coins", false)) {
            com.galnero.diff.services.RemoteConfig config3 = com.galnero.diff.services.RemoteConfig.instance;
            long coins = 10L;
            try { coins = config3.config.getLong("start_coins"); } catch (Throwable ignored) {}
            // The long is narrowed to int, so values beyond the int range wrap. The coins are
            // stored in dailyPrefs under the key is_set_music_on1.
            int startCoins = (int) coins;
            activity.settings.dailyPrefs.edit().putInt("is_set_music_on1", startCoins).apply();
            activity.settings.activityPrefs.edit().putBoolean("has_start_coins", true).apply();
            if (imageSetsFragment != null) {
                imageSetsFragment.updateCoins();
                imageSetsFragment.updatePieceCost();
            }
        }
    }
}
