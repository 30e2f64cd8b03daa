package app.diff.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Global-layout listener that holds back game setup until both comparison images have a non-zero
 * measured size. Until then it returns on every layout pass.
 */
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final com.galnero.diff.CompareImagesFragment game;
    public final View rootView;

    public LayoutReadyListener(com.galnero.diff.CompareImagesFragment compareImagesFragment, View root) {
        game = compareImagesFragment;
        rootView = root;
    }

    @Override 
    public final void onGlobalLayout() {
        // Wait for both image views to have been measured
        if (
            game.diffImages[0] == null
            || game.diffImages[1] == null
            || game.diffImages[0].getMeasuredHeight() <= 0
            || game.diffImages[1].getMeasuredHeight() <= 0
            || game.diffImages[0].getMeasuredWidth() <= 0
            || game.diffImages[1].getMeasuredWidth() <= 0
        ) {
            return; // not measured yet
        }
        ViewTreeObserver observer;
        observer = rootView.getViewTreeObserver();
        // Unregisters game.layoutListener, which must be this listener instance, so setup is
        // posted only once and not after every later layout pass.
        observer.removeOnGlobalLayoutListener(game.layoutListener);
        // Continue setup once the first image view has been laid out
        game.diffImages[0].post(new ViewUpdateTask(0, game));
    }
}
