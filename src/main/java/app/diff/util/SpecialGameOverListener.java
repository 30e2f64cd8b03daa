/*
 * One click handler serves three controls, picked by the action code. Action 0 opens the next
 * special level, possibly behind a rewarded ad. Action 1 wins the current level, at once when the
 * player has no-ads status and otherwise after a rewarded ad. Any other value runs the hint
 * button, which uses a ready hint or pays for one in coins or by ad. Every branch does nothing
 * while the fragment reports pending actions.
 */
package app.diff.util;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.DialogHelper;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;
import ads.AdUnit;
import app.ui.widget.NetworkUtils;
import image.fetch.ImageLoader;
import daily.reminder.AnalyticsLogger;
import model.LevelData;

public final class SpecialGameOverListener implements View.OnClickListener {
    public final int action;
    public final CompareImagesFragment game;

    public SpecialGameOverListener(int action, CompareImagesFragment compareImagesFragment) {
        this.action = action;
        this.game = compareImagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
        switch (this.action) {
            case 0:
                CompareImagesFragment compareImagesFragment = this.game;
                if (!compareImagesFragment.hasPendingActions()) {
                    compareImagesFragment.playClickSound();
                    analyticsLogger.logSimpleEvent("special_game_over_clicked");
                    // The next level is looked up only while the current one is not completed
                    // (completed != 1) and mistakes are below maxLives; otherwise the click just
                    // plays the sound and logs.
                    if (compareImagesFragment.gameListener != null && compareImagesFragment.getActivity() != null
                            && compareImagesFragment.level.completed != 1 && compareImagesFragment.level.mistakes < compareImagesFragment.maxLives) {
                        Cursor cursor = compareImagesFragment.queryNextLevel(true);
                        if (cursor != null && cursor.moveToFirst()) {
                            LevelData nextLevel = new LevelData(cursor);
                            if (nextLevel.imageNr <= ImageLoader.lastBundledImage(nextLevel.chapter)) {
                                // Offline levels need no network. A non-premium player must first
                                // watch a rewarded ad, but only for a level never started
                                // (timeSpent and score both 0). A level already begun opens
                                // directly.
                                if (!((MainActivity) compareImagesFragment.getActivity()).isNoAds(false) && nextLevel.timeSpent == 0 && nextLevel.score == 0) {
                                    compareImagesFragment.gameListener.openSpecialLevel(new CompareImagesFragment.RewardCallback(compareImagesFragment, nextLevel));
                                } else {
                                    compareImagesFragment.setLevelData(nextLevel, true);
                                }
                            } else if (NetworkUtils.canLoad(compareImagesFragment.getContext(), nextLevel)) {
                                compareImagesFragment.setLevelData(nextLevel, true);
                            } else {
                                DialogHelper.showConnectionError(compareImagesFragment.getActivity());
                            }
                        }
                        // The cursor is closed on every path, after its row has been copied into
                        // LevelData.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            case 1:
                CompareImagesFragment compareImagesFragment2 = this.game;
                if (!compareImagesFragment2.hasPendingActions()) {
                    compareImagesFragment2.playClickSound();
                    // With no-ads status the level is won directly and no ad is requested.
                    if (compareImagesFragment2.getActivity() != null && ((MainActivity) compareImagesFragment2.getActivity()).isNoAds(true)) {
                        compareImagesFragment2.winLevel();
                        return;
                    }
                    // When the activity is null or showRewardedAd returns false, reward_skip_error
                    // is logged and nothing else happens. A shown ad reports its result to
                    // RewardSkipCallback.
                    boolean zShowRewardedAd = compareImagesFragment2.getActivity() != null ? AdUnit.instance.showRewardedAd(compareImagesFragment2.getActivity(), new CompareImagesFragment.RewardSkipCallback(compareImagesFragment2)) : false;
                    if (zShowRewardedAd) {
                        return;
                    }
                    analyticsLogger.logSimpleEvent("reward_skip_error");
                }
                break;
            default:
                CompareImagesFragment compareImagesFragment3 = this.game;
                if (!compareImagesFragment3.hasPendingActions()) {
                    // The no-move timer restarts on every press that gets past the pending check,
                    // even when the level is already over.
                    compareImagesFragment3.restartNoMoveTimer();
                    // After the level is finished or the game is over, the press only plays the
                    // sound.
                    if (compareImagesFragment3.isLevelFinished() || compareImagesFragment3.gameOver) {
                        compareImagesFragment3.playClickSound();
                        return;
                    }
                    // A hint is used for free during the tutorial, or when one is ready and hint
                    // ads are not allowed.
                    if ((!compareImagesFragment3.getHintManager().canShowHintsAds() && compareImagesFragment3.getHintManager().isReady()) || compareImagesFragment3.tutorialController.isInProgress()) {
                        compareImagesFragment3.useHint(false);
                        return;
                    }
                    // Paid path: no hint is ready and hint ads are allowed.
                    if (!compareImagesFragment3.getHintManager().isReady() && compareImagesFragment3.getHintManager().canShowHintsAds()) {
                        // Elapsed seconds are stored before paying. For example, a start of 1000
                        // and a current time of 1090 give timeSpent 90, which replaces the old
                        // value rather than adding to it.
                        compareImagesFragment3.level.timeSpent = (int) (System.currentTimeMillis() / 1000L) - compareImagesFragment3.levelStartTime;
                        compareImagesFragment3.resetLevelStartTime();
                        int coins = compareImagesFragment3.getGameHost().getPrefs().getStartCoins();
                        RemoteConfig remoteConfig = RemoteConfig.instance;
                        // Coins are used first when the balance covers getHintPrice(). With 30
                        // coins and a price of 20, addCoins(-20) is called, the buttons refresh
                        // and the hint is used. Otherwise a rewarded ad is tried through
                        // HintCallback, with a toast if none is available.
                        if (coins >= remoteConfig.getHintPrice()) {
                            compareImagesFragment3.getGameHost().getPrefs().addCoins(-remoteConfig.getHintPrice());
                            compareImagesFragment3.updateHintsButtons();
                            compareImagesFragment3.useHint(false);
                            return;
                        }
                        if (!compareImagesFragment3.gameListener.showRewarded(new CompareImagesFragment.HintCallback(compareImagesFragment3))) {
                            Toast.makeText(compareImagesFragment3.getActivity(), R.string.video_ad_not_available, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    // Reached when hint ads are allowed and a hint is ready, which uses it. With
                    // no hint ready and ads not allowed, the press does nothing.
                    if (compareImagesFragment3.getHintManager().isReady()) {
                        compareImagesFragment3.useHint(false);
                    }
                }
                break;
        }
    }
}
