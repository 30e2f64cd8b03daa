/*
 * Supplies an animator listener whose end callback does nothing, so the animation ends without any
 * follow-up work.
 */
package app.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    @Override
    public final void onAnimationEnd(Animator animator) {
    }
}
