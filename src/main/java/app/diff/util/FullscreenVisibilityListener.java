package app.diff.util;

import android.view.View;

import com.galnero.diff.MainActivity;

/**
 * Reapplies the window's fullscreen flags whenever a visibility change reports
 * SYSTEM_UI_FLAG_FULLSCREEN cleared.
 */
public final class FullscreenVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;

    public FullscreenVisibilityListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override 
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Status bar is visible again — re-enter immersive fullscreen
            try {
                activity.getWindow().getDecorView().setSystemUiVisibility(5894);
            } catch (Throwable ignored) {
            }
        }
    }
}
