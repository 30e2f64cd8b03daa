package app.reward;

import android.view.View;
import android.view.animation.Animation;

public final class SlideInEndListener implements Animation.AnimationListener {
	public final RewardDialog owner;
	public final View target;

	public SlideInEndListener(RewardDialog dialog, View target) {
		this.owner = dialog;
		this.target = target;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * When this animation ends, slideAwayAnim starts on the same view. If slideAwayAnim is null, the
	 * chain stops.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.slideAwayAnim != null) {
			target.startAnimation(owner.slideAwayAnim);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
