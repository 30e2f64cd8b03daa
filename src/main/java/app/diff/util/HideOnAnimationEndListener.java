/*
 * Animation listener that sets the given view to GONE when the animation ends, but only while the
 * fragment is active; otherwise the view keeps its current visibility. Start and repeat events are
 * ignored.
 */
package app.diff.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEndListener implements Animation.AnimationListener {
    public final com.galnero.diff.CompareImagesFragment game;
    public final View hideView;

    public HideOnAnimationEndListener(com.galnero.diff.CompareImagesFragment compareImagesFragment, View view) {
        game = compareImagesFragment;
        hideView = view;
    }

    @Override 
    public final void onAnimationEnd(Animation animation) {
        if (game.isActive()) {
            hideView.setVisibility(android.view.View.GONE);
        }
    }

    @Override 
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override 
    public final void onAnimationStart(Animation animation) {
    }
}
