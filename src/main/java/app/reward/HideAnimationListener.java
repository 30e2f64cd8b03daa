package app.reward;

import android.view.View;
import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {
	public final RewardDialog owner;
	public final View target;

	public HideAnimationListener(RewardDialog dialog, View target) {
		this.owner = dialog;
		this.target = target;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	/**
	 * When this animation ends, adPrimary starts on the same view. If adPrimary is null, the chain
	 * stops.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.adPrimary != null) {
			target.startAnimation(owner.adPrimary);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}
}
