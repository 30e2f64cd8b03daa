package app.diff.util;

import daily.reminder.AnalyticsLogger;

/**
 * Handles the rewarded ad offered at game over. A reward revives the game with a reset time; none
 * logs the cancel and shows game over.
 */
public final class RewardedAdListener implements ads.AdUnit.RewardedCallback {
    public final com.galnero.diff.CompareImagesFragment game;

    public RewardedAdListener(com.galnero.diff.CompareImagesFragment compareImagesFragment) {
        game = compareImagesFragment;
    }

    @Override 
    public final void onAdDismissed(boolean rewarded) {
        if (rewarded) {
            game.onLifeLost(0);
            // Time is restored to gameTimerSeconds minus secondaryTimerLimit; for example, 120
            // minus 30 gives 90.
            game.level.timeSpent = game.gameTimerSeconds - game.secondaryTimerLimit;
            game.resetLevelStartTime();
            game.setTimerPaused(false);
            game.saveProgress(true, false);
        } else {
            AnalyticsLogger.instance.logSimpleEvent("reward_game_over_cancel");
            game.showGameOver(true, false, false, false, true, false);
        }
    }

    @Override 
    public final void onRewardEarned(boolean rewarded) {
        AnalyticsLogger.instance.logSimpleEvent("reward_game_over_gain");
    }
}
