/*
 * Handles three game-over buttons, picked by the action code: 0 restarts with one extra hint, paid
 * in coins or through a rewarded ad; 1 moves to the next level; any other value leaves for the
 * menu. Each branch does nothing while the fragment reports pending actions. The restart and menu
 * branches tell gameListener the level closed, and the next-level branch does so only once a next
 * level has been found, before the level is replaced or left.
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
import daily.reminder.AnalyticsLogger;
import app.hints.HintCounter;
import app.ui.widget.NetworkUtils;
import model.LevelData;

public final class GameOverActionListener implements View.OnClickListener {
    public final int action;
    public final CompareImagesFragment game;

    public GameOverActionListener(int action, CompareImagesFragment compareImagesFragment) {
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
                    analyticsLogger.logSimpleEvent("restart_with_hint_clicked");
                    compareImagesFragment.playClickSound();
                    // getStartCoins() supplies the coin balance that is compared with the remote
                    // restart price.
                    int coins = compareImagesFragment.getGameHost().getPrefs().getStartCoins();
                    RemoteConfig remoteConfig = RemoteConfig.instance;
                    // The price falls back to 10 whenever the config read throws. It is read
                    // twice, once for the check and once for the charge, with the same fallback.
                    // For example, 25 coins and a price of 10 pass the check, addCoins(-10) is
                    // called, and then one hint is added.
                    int price = 10;
                    int i = 10;
                    try {
                        i = (int) remoteConfig.config.getLong("shop_coins_restart_1_price");
                    } catch (Throwable unused) {
                    }
                    if (coins >= i) {
                        SettingsStore coinWallet = compareImagesFragment.getGameHost().getPrefs();
                        try {
                            price = (int) remoteConfig.config.getLong("shop_coins_restart_1_price");
                        } catch (Throwable unused) {
                        }
                        coinWallet.addCoins(-price);
                        // The hint buttons are refreshed and the hint is granted only inside this
                        // null check, while the restart itself runs either way.
                        if (compareImagesFragment.getGameHost() != null) {
                            compareImagesFragment.updateHintsButtons();
                            HintCounter hintManager = compareImagesFragment.getHintManager();
                            hintManager.addHints(1);
                        }
                        analyticsLogger.logSimpleEvent("restart_with_hint_reward");
                        compareImagesFragment.showGameOver(false, false, false, false, true, false);
                        compareImagesFragment.startLevel(false);
                    } else if (!compareImagesFragment.gameListener.showRewarded(new CompareImagesFragment.RestartHintCallback(compareImagesFragment))) {
                        Toast.makeText(compareImagesFragment.getActivity(), R.string.video_ad_not_available, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                CompareImagesFragment compareImagesFragment2 = this.game;
                if (!compareImagesFragment2.hasPendingActions()) {
                    compareImagesFragment2.playClickSound();
                    analyticsLogger.logSimpleEvent("game_over_next");
                    // The cursor may be null or empty, and then nothing changes. It is closed on
                    // every path after its row has been copied into a LevelData.
                    Cursor cursor = compareImagesFragment2.queryNextLevel(false);
                    // moveToFirst() is false on an empty cursor, so no next level means nothing
                    // changes.
                    if (cursor != null && cursor.moveToFirst()) {
                        CompareImagesFragment.GameListener gameListener2 = compareImagesFragment2.gameListener;
                        if (gameListener2 != null) {
                            gameListener2.onLevelClosed();
                        }
                        LevelData nextLevel = new LevelData(cursor);
                        // Without canLoad passing for this level a connection-error dialog is
                        // shown. The game-over screen then stays, although the listener has
                        // already been told the level closed.
                        if (NetworkUtils.canLoad(compareImagesFragment2.getContext(), nextLevel)) {
                            compareImagesFragment2.setLevelData(nextLevel, true);
                        } else {
                            DialogHelper.showConnectionError(compareImagesFragment2.getActivity());
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            default:
                CompareImagesFragment compareImagesFragment3 = this.game;
                if (!compareImagesFragment3.hasPendingActions()) {
                    analyticsLogger.logSimpleEvent("game_over_menu_clicked");
                    compareImagesFragment3.playClickSound();
                    CompareImagesFragment.GameListener gameListener = compareImagesFragment3.gameListener;
                    if (gameListener != null) {
                        gameListener.onLevelClosed();
                    }
                    // The close notice is sent even when the fragment is detached or not active;
                    // only the back navigation depends on those checks.
                    if (compareImagesFragment3.getActivity() != null && compareImagesFragment3.isActive()) {
                        compareImagesFragment3.getActivity().onBackPressed();
                    }
                }
                break;
        }
    }
}
