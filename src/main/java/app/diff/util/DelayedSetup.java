package app.diff.util;

import com.galnero.diff.CompareImagesFragment;

/**
 * A delayed step of the game screen. Mode 0 is one tick of the level timer; mode 2 ends a found
 * spot's flight to its marker, so the markers show the new found count.
 */
public final class DelayedSetup implements Runnable {
    public final int mode;
    public final CompareImagesFragment game;

    public DelayedSetup(int mode, CompareImagesFragment game) {
        this.mode = mode;
        this.game = game;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            game.scheduleTimerTick();
        } else if (game.isActive()) {
            game.updateDiffMarkers();
        }
    }
}
