package app.reward;

import android.view.View;
import android.view.animation.Animation;

public final class SlideAwayEndListener implements Animation.AnimationListener {
	public final RewardDialog owner;
	public final View target;

	public SlideAwayEndListener(RewardDialog dialog, View target) {
		this.owner = dialog;
		this.target = target;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * When this animation ends, slideInAnim starts on the same view. If slideInAnim is null, the chain
	 * stops.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.slideInAnim != null) {
			target.startAnimation(owner.slideInAnim);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}
}
