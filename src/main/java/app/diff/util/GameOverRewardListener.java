/*
 * Handles the rewarded ad offered at game over. Earning the reward only logs an analytics event.
 * Closing the ad resumes the level when rewarded was true; otherwise it logs the cancel and shows
 * the game-over screen.
 */
package app.diff.util;

import ads.AdUnit.RewardedCallback;
import com.galnero.diff.CompareImagesFragment;
import daily.reminder.AnalyticsLogger;

public final class GameOverRewardListener implements RewardedCallback {
    public final CompareImagesFragment game;

    public GameOverRewardListener(CompareImagesFragment compareImagesFragment) {
        this.game = compareImagesFragment;
    }

    @Override
    public void onRewardEarned(boolean rewarded) {
        // The level is not resumed here; that happens in onAdDismissed, which receives its own
        // rewarded flag.
        AnalyticsLogger.instance.logSimpleEvent("reward_game_over_gain");
    }

    @Override
    public void onAdDismissed(boolean rewarded) {
        // When rewarded the level resumes with a fresh start time and saved progress; otherwise
        // the cancel is logged.
        if (rewarded) {
            this.game.onLifeLost(0);
            this.game.resetLevelStartTime();
            this.game.saveProgress(true, false);
            return;
        }
        AnalyticsLogger.instance.logSimpleEvent("reward_game_over_cancel");
        this.game.showGameOver(true, false, false, false, true, false);
    }
}
