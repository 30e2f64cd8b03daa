package app.diff.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.galnero.diff.CompareImagesFragment;

/**
 * Ends the float of the "-N s" label above the timer: the label is hidden.
 */
public final class TimerAnimationListener extends AnimatorListenerAdapter {
    public final CompareImagesFragment game;

    public TimerAnimationListener(CompareImagesFragment game) {
        this.game = game;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (game.isActive()) {
            game.timerErrorText.setVisibility(View.GONE);
        }
    }
}
