/*
 * Runs one step of an AnimatedPromoFragment's animation. Step 0 puts the needle view back at the
 * origin and cancels any earlier slides. It builds two one-second linear edge translations that
 * mirror each other, gives both one shared SlideProgressListener and a SlideEndListener each, then
 * starts the inbound one. Any other step calls the owner's advance().
 */
package app.promo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import app.ui.widget.EdgeTranslateAnimation;
import app.ui.widget.TranslateProgressListener;

/** Runnable that performs one of the animation steps of an AnimatedPromoFragment. */
public final class AnimationStepRunnable implements Runnable {
  public final AnimatedPromoFragment owner;
  public final int step;

  /**
   * Creates a new AnimationStepRunnable.
   *
   * @param owner The parent AnimatedPromoFragment to animate.
   * @param step  The animation step to perform (0 = start the slide animation, otherwise advance).
   */
  public AnimationStepRunnable(AnimatedPromoFragment owner, int step) {
    this.step = step;
    this.owner = owner;
  }

  public void run() {
    switch (this.step) {
    case 0:
      final View container = owner.containerView;
      final View needle = owner.needleView;
      final View[] dots = owner.dots;
      final TextView title = owner.claimText;
      final View content = owner.claimButton;
      needle.setVisibility(View.VISIBLE);
      needle.setX(0);
      needle.setY(0);
      needle.clearAnimation();
      // Both stored animations are cancelled before the fields are replaced below, so the old ones
      // stop driving the needle.
      if (owner.slideInAnim != null) {
        owner.slideInAnim.cancel();
      }
      if (owner.slideAwayAnim != null) {
        owner.slideAwayAnim.cancel();
      }

      // startOffset and x1 bound a band as wide as dots[1], centred on the container; e.g.
      // container 1000 and dot 40 give 480 to 520, the range SlideProgressListener tests.
      final float startOffset = 0.5f * container.getMeasuredWidth() - dots[1].getMeasuredWidth()*0.5f ;
      float x0 = container.getMeasuredWidth()*0.5f;
      float x1 = dots[1].getMeasuredWidth()*0.5f + x0;
      // f is the needle's share of the container width, with 0.01 as a floor against dividing by
      // zero; e.g. needle 100 in 1000 gives f = 0.1, so the slides run between 0 and 0.9.
      final float f = needle.getMeasuredWidth() / Math.max(container.getMeasuredWidth(), 0.01f);
      Animation a = owner.slideAwayAnim = new EdgeTranslateAnimation(0, 1-f);
      a.setDuration(1000);
      a.setFillAfter(true);
      a.setInterpolator(new LinearInterpolator());
      owner.slideInAnim = new EdgeTranslateAnimation(1-f, 0);
      owner.slideInAnim.setDuration(1000);
      owner.slideInAnim.setFillAfter(true);
      owner.slideInAnim.setInterpolator(new LinearInterpolator());

      final float offsetX = needle.getMeasuredWidth()*0.5f;
      TranslateProgressListener mTranslateAnimListener = new SlideProgressListener(owner, offsetX, startOffset, x1, title, content);
      owner.slideAwayAnim.listener = mTranslateAnimListener;
      owner.slideInAnim.listener = mTranslateAnimListener;

      owner.slideInAnim.setAnimationListener(new SlideEndListener(owner, needle));

      owner.slideAwayAnim.setAnimationListener(new SlideEndListener(owner, needle));
      needle.startAnimation(owner.slideInAnim);
      break;
    case 1:
    default:
      this.owner.advance();
      break;
    }
  }
}
