/*
 * Two-step task for a found difference: run() writes to the content provider and onResult() acts
 * on the outcome. run() marks the DiffsContract row recordId as found, saves the level score
 * through completeLevel and a StagesContract update, and returns a Pair of two Booleans.
 * onResult() treats the level as finished when score equals diffCount, updating the
 * completed-level count, analytics, game over screen and gift counters. Otherwise it restarts the
 * no-move timer.
 */
package app.diff.util;

import android.content.ContentValues;
import android.util.Pair;

import daily.reminder.AnalyticsLogger;
import com.galnero.diff.MainActivity;
import data.DiffsContract;
import data.StagesContract;
import model.LevelData;

public final class LevelCompleteTask implements tasks.AsyncLoadTask {
    public final com.galnero.diff.CompareImagesFragment game;
    public final int recordId;

    public LevelCompleteTask(int gameRecordId, com.galnero.diff.CompareImagesFragment compareImagesFragment) {
        game = compareImagesFragment;
        recordId = gameRecordId;
    }

    @Override 
    public final void onResult(Object obj) {
        Pair result = (Pair) obj;
        com.galnero.diff.CompareImagesFragment compareImagesFragment2 = game;
        // actionCount drops on every result, even when the fragment is no longer active, before
        // anything else can fail.
        compareImagesFragment2.actionCount = compareImagesFragment2.actionCount - 1;
        if (compareImagesFragment2.isActive()) {
            // Any throw below, such as a failed cast or a null activity at the casts, is swallowed
            // and leaves the rest undone.
            try {
                boolean firstCompletion = (Boolean) result.first;
                boolean unlockedSpecial = (Boolean) result.second;
                // A level counts as complete only when score exactly equals diffCount, or always
                // in debug mode.
                if (game.level.score == game.level.diffCount || MainActivity.cheatsEnabled) {
                    SettingsStore setPrefs = ((HostActivityContract) game.getActivity()).getPrefs();
                    // apply() updates the in-memory preferences at once, so the reads just below
                    // see the new count.
                    setPrefs.dailyPrefs.edit().putInt("completed_levels", setPrefs.dailyPrefs.getInt("completed_levels", 0) + 1).apply();
                    AnalyticsLogger logger = AnalyticsLogger.instance;
                    LevelData levelData = game.level;
                    // Daily levels report the image number; other levels report the level number.
                    int value = levelData.isDaily() ? levelData.imageNr : levelData.number;
                    int completedLevels = ((HostActivityContract) game.getActivity()).getPrefs().dailyPrefs.getInt("completed_levels", 0);
                    logger.logLevelEvent("level_end", levelData.chapter, levelData.group, value, levelData.timeSpent, levelData.hintsUsed, game.getResources().getConfiguration().orientation, completedLevels, true);
                    SettingsStore settings = ((HostActivityContract) game.getActivity()).getPrefs();
                    int levelsCompleted = settings.dailyPrefs.getInt("completed_levels", 0);
                    // Milestones fire only at exactly 1 and 10: going from 0 to 1 logs
                    // completed_levels_1, from 9 to 10 logs completed_levels_10, and 11 logs
                    // nothing.
                    if (levelsCompleted == 1 || levelsCompleted == 10) {
                        AnalyticsLogger analytics = AnalyticsLogger.instance;
                        String eventName = levelsCompleted == 1 ? "completed_levels_1" : "completed_levels_10";
                        analytics.logSimpleEvent(eventName);
                    }
                    game.showGameOver(true, true, firstCompletion, unlockedSpecial, true, false);
                    ((com.galnero.diff.MainActivity) game.getActivity()).giftManager.sessionWins++;
                    if (game.getGameHost() != null) {
                        SettingsStore settings2 = game.getGameHost().getPrefs();
                        // The gift counter goes up by one per completed level and is only written
                        // when a game host exists.
                        int lastGiftLevelCounter = game.getGameHost().getPrefs().dailyPrefs.getInt("last_gift_level_counter", 0) + 1;
                        settings2.dailyPrefs.edit().putInt("last_gift_level_counter", lastGiftLevelCounter).apply();
                    }
                } else {
                    game.restartNoMoveTimer();
                }
            } catch (Throwable t) {
            }
        }
    }

    @Override 
    public final Object run() {
        Pair result;
        try {
            // With no activity, or on any error, the result is (false, false), which turns off
            // both the first-completion and unlocked-special flags.
            if (game.getActivity() != null) {
                ContentValues values = new ContentValues();
                values.put("found", 1);
                // Only the row whose _id equals recordId is marked found.
                game.getActivity().getContentResolver().update(DiffsContract.CONTENT_URI, values, "_id=?", new String[]{Long.toString(recordId)});
                ContentValues lvlVals = new ContentValues();
                lvlVals.put("score", game.level.score);
                // completeLevel gets lvlVals before the StagesContract update, so that update
                // writes the same ContentValues after completeLevel has had them. Its Pair becomes
                // the result.
                result = game.completeLevel(lvlVals);
                game.getActivity().getContentResolver().update(StagesContract.CONTENT_URI, lvlVals, "_id=?", new String[]{Long.toString(game.level.id)});
            } else {
                Boolean bFalse = false;
                result = new Pair(bFalse, bFalse);
            }
        } catch (Throwable t) {
            Boolean bFalse = false;
            result = new Pair(bFalse, bFalse);
        }
        return result;
    }
}
