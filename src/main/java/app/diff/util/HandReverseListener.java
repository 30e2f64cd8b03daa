/*
 * Starts the controller's return animation on the same hand when an animation ends.
 * TutorialHandController attaches it to the step-3 move animation, so it and HandLoopListener hand
 * control back and forth.
 */
package app.diff.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class HandReverseListener implements Animation.AnimationListener {
    public final TutorialHandController owner;
    public final View handView;

    public HandReverseListener(TutorialHandController tutorialHandController, ImageView imageView) {
        this.owner = tutorialHandController;
        this.handView = imageView;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        TutorialHandController owner = this.owner;
        // Nothing is started once isInProgress() is false (step below 0) or returnAnimation is
        // null, which ends the loop.
        if (owner.returnAnimation != null && owner.isInProgress()) {
            this.handView.startAnimation(owner.returnAnimation);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
