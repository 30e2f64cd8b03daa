/*
 * Keeps the two tutorial hands in step. When a hand's move animation ends, its image switches to
 * the tap drawable and its flag in the shared finished array is set. Once hands 0 and 1 have both
 * finished, their move animations restart together after a delay. Nothing happens once the
 * TutorialHandController is no longer in progress.
 */
package app.diff.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.gamma.find.diff.R;

import java.util.Arrays;

public final class TutorialHintListener implements Animation.AnimationListener {
    public final TutorialHandController owner;
    public final int index;

    public TutorialHintListener(TutorialHandController owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        TutorialHandController tutorialHandController = this.owner;
        if (tutorialHandController.isInProgress()) {
            TranslateAnimation[] moveAnimations = tutorialHandController.moveAnimations;
            int index = this.index;
            if (moveAnimations[index] != null) {
                tutorialHandController.handViews[index].setImageResource(R.drawable.tutorial_hand_difference_tap);
                boolean[] finished = tutorialHandController.finished;
                finished[index] = true;
                if (finished[0] && finished[1]) {
                    // both hands are done: after a pause they tap again (drop, then lift), and the flags reset
                    tutorialHandController.handViews[0].postOnAnimationDelayed(() -> {
                        for (int i = 0; i < tutorialHandController.handViews.length; i++) {
                            // The in-progress check is repeated here because the tutorial can end
                            // during the 1500 ms wait.
                            if (tutorialHandController.isInProgress() && tutorialHandController.moveAnimations[i] != null) {
                                tutorialHandController.handViews[i].startAnimation(tutorialHandController.moveAnimations[i]);
                            }
                        }
                    }, 1500);
                    // The flags are cleared at once, not inside the delayed block, so each hand
                    // must finish again before the next restart is scheduled.
                    Arrays.fill(tutorialHandController.finished, false);
                }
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
