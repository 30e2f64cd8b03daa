/*
 * Restarts the controller's move animation on the same hand when an animation ends.
 * TutorialHandController attaches it to the step-3 return animation, so together with
 * HandReverseListener the hand keeps moving up and down.
 */
package app.diff.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public final class HandLoopListener implements Animation.AnimationListener {
    public final TutorialHandController owner;
    public final View handView;

    public HandLoopListener(TutorialHandController tutorialHandController, ImageView imageView) {
        this.owner = tutorialHandController;
        this.handView = imageView;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        TutorialHandController owner = this.owner;
        // The field is read at end time, so a pair rebuilt by a later showStep is the one started.
        // The loop stops once step is negative or the field is null.
        if (owner.moveAnimation != null && owner.isInProgress()) {
            this.handView.startAnimation(owner.moveAnimation);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
