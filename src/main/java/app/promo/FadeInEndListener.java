package app.promo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener for the end of a fade-in; it takes no action.
 */
public final class FadeInEndListener extends AnimatorListenerAdapter {
    /**
     * Passing this to setListener replaces any listener left on the view's shared animator.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Animation complete - no additional action needed.
    }
}
