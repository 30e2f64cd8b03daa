package app.reward;

import android.view.View;
import android.view.animation.Animation;

public final class ShowAnimationListener implements Animation.AnimationListener {
	public final RewardDialog owner;
	public final View target;

	public ShowAnimationListener(RewardDialog dialog, View target) {
		this.owner = dialog;
		this.target = target;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * When this animation ends, adSecondary starts on the same view. If adSecondary is null, the
	 * chain stops.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.adSecondary != null) {
			target.startAnimation(owner.adSecondary);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
