/*
 * Turns drag progress into a reward stage on the owning RewardDialog and switches its label and
 * background between the x1 and x2 looks. The label and background change only when the stage
 * changes, and these updates are posted to the UI thread through the owner's activity.
 */
package app.reward;

import android.view.View;
import android.widget.TextView;

import app.ui.widget.TranslateProgressListener;

import com.gamma.find.diff.R;

public final class DragPositionListener implements TranslateProgressListener {

	public final RewardDialog owner;
	public final View leftHandle;
	public final View centerView;
	public final View[] handles;
	public final TextView label;
	public final View target;

	public DragPositionListener(RewardDialog owner, View leftHandle, View centerView, View[] handles, TextView label, View target) {
		this.owner = owner;

		this.leftHandle = leftHandle;
		this.centerView = centerView;
		this.handles = handles;
		this.label = label;
		this.target = target;
	}


	@Override
	public final void onProgress(float newPosition) {
		// Stage 2 while the dragged handle's center lies within the middle marker, stage 1 otherwise.
		final float handleCenter = leftHandle.getMeasuredWidth() * 0.5f + newPosition;

		// The window is centerView's half width plus or minus half the width of handles[1]. For
		// example, a center 300 wide and a handle 60 wide give a window of 120..180, so a left
		// handle 40 wide at position 100 has its center at 120 and reaches stage 2.
		final float windowLow = centerView.getMeasuredWidth() * 0.5f - handles[1].getMeasuredWidth() * 0.5f;
		final float windowHigh = handles[1].getMeasuredWidth() * 0.5f + centerView.getMeasuredWidth() * 0.5f;


		// Once the owner's openCount reaches 2, the stage stays fixed and dragging no longer
		// changes it.
		if (owner.openCount < 2) {
			final int stage = owner.stage;
			if ((stage != 2) && handleCenter >= windowLow && handleCenter <= windowHigh) {

				owner.stage = 2;


				owner.getActivity().runOnUiThread(() -> {
					label.setText(owner.getString(R.string.reward_x, 2));
					target.setBackgroundResource(R.drawable.sh_reward_bg_2);
				});
			} else if ((stage != 1) && (!(handleCenter >= windowLow) || !(handleCenter <= windowHigh))) {

				owner.stage = 1;
				owner.getActivity().runOnUiThread(() -> {
					label.setText(owner.getString(R.string.reward_x, 1));
					target.setBackgroundResource(R.drawable.sh_reward_bg_1);
				});
			}
		}
	}
}
