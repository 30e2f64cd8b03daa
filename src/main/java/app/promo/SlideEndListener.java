package app.promo;

import android.view.View;
import android.view.animation.Animation;

/** Keeps the needle of an AnimatedPromoFragment going: when one slide ends, the other starts on the same view. */
public final class SlideEndListener implements Animation.AnimationListener {
  public final AnimatedPromoFragment owner;
  public final View target;

  public SlideEndListener(AnimatedPromoFragment owner, View target) {
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    Animation next = animation == owner.slideInAnim ? owner.slideAwayAnim : owner.slideInAnim;
    if (next != null && !owner.stopped) {
      target.startAnimation(next);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
