/*
 * Chains a tutorial hand's animations: when one hand's start animation ends, the
 * TutorialHandController's return animation for that hand starts, but only while the controller
 * still reports that it is in progress.
 */
package app.diff.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class StartAnimationListener implements Animation.AnimationListener {
    public final TutorialHandController owner;
    /**
     * Selects the hand; the same index is used into handViews and returnAnimations, so it must lie
     * within both arrays.
     */
    public final int index;

    public StartAnimationListener(TutorialHandController owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        TutorialHandController animationController = this.owner;
        if (animationController.isInProgress()) {
            TranslateAnimation returnAnimation = animationController.returnAnimations[this.index];
            if (returnAnimation != null) {
                // chain the return animation of the same hand
                animationController.handViews[this.index].startAnimation(returnAnimation);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
