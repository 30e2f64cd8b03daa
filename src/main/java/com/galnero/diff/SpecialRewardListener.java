package com.galnero.diff;

import ads.AdUnit;
import model.LevelData;

/**
 * The video that opens a special level from the level list: once its reward is earned and the
 * video is closed, the level starts.
 */
public final class SpecialRewardListener implements AdUnit.RewardedCallback {
    public final MainActivity activity;
    public final LevelData data;
    public boolean earned;

    public SpecialRewardListener(MainActivity activity, LevelData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onRewardEarned(boolean earned) {
        this.earned = earned;
    }

    @Override
    public void onAdDismissed(boolean rewarded) {
        if (earned && rewarded) {
            activity.startLevel(data, false);
        }
    }
}
