/*
 * Animator listener that, when the animation ends, hides the first view (GONE), shows the second,
 * and then runs the optional DelayedSetup. Cancel does nothing itself, but Animator.cancel() also
 * delivers onAnimationEnd, so a cancelled animation still swaps the views.
 */
package app.diff.util;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

public final class ViewSwapAnimatorListener implements Animator.AnimatorListener {
    public final View hiddenView;
    public final View shownView;
    public final Runnable onEnd;

    public ViewSwapAnimatorListener(ImageView iv, View v, DelayedSetup delayedSetup) {
        hiddenView = iv;
        shownView = v;
        onEnd = delayedSetup;
    }

    @Override 
    public final void onAnimationCancel(Animator animator) {
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);
        Runnable callback = onEnd;
        if (callback != null) {
            callback.run();
        }
    }

    @Override 
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override 
    public final void onAnimationStart(Animator animator) {
    }
}
