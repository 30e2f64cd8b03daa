/*
 * One click handler serves two end-of-game buttons, picked by the action code given at
 * construction: 0 restarts the current level and any other value opens settings. Both paths first
 * check the fragment for pending actions, then play the click sound.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.MainActivity;
import daily.reminder.AnalyticsLogger;

public final class GameEndClickListener implements View.OnClickListener {
    public final int action;
    public final CompareImagesFragment game;

    public GameEndClickListener(int action, CompareImagesFragment compareImagesFragment) {
        this.action = action;
        this.game = compareImagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched; every other action value falls through to the settings branch.
        switch (this.action) {
            case 0:
                CompareImagesFragment compareImagesFragment = this.game;
                // The click is ignored whenever hasPendingActions() returns true.
                if (!compareImagesFragment.hasPendingActions()) {
                    compareImagesFragment.playClickSound();
                    AnalyticsLogger.instance.logSimpleEvent("game_over_restart");
                    // The listener hears that the level closed before the end screen is changed
                    // and the same level starts again; a null listener is skipped.
                    CompareImagesFragment.GameListener gameListener = compareImagesFragment.gameListener;
                    if (gameListener != null) {
                        gameListener.onLevelClosed();
                    }
                    compareImagesFragment.showGameOver(false, false, false, false, true, false);
                    compareImagesFragment.startLevel(false);
                }
                break;
            default:
                CompareImagesFragment compareImagesFragment2 = this.game;
                if (!compareImagesFragment2.hasPendingActions()) {
                    compareImagesFragment2.playClickSound();
                    // getActivity() is null when the fragment is detached, and then only the sound
                    // plays; the cast requires the host to be a MainActivity.
                    if (compareImagesFragment2.getActivity() != null) {
                        ((MainActivity) compareImagesFragment2.getActivity()).openSettings();
                    }
                }
                break;
        }
    }
}
