/*
 * Handles the RewardDialog buttons, with the action chosen by mode: 0 closes without a reward, and
 * any other value claims one. Both paths play a click sound, clear dialogReady and set
 * pendingDismiss, then report through handleAdResult unless the gift path is taken.
 */
package app.reward;

import android.view.View;

import com.galnero.diff.MainActivity;

public final class RewardDialogClickListener implements View.OnClickListener {
	public final int mode;
	public final RewardDialog owner;

	public RewardDialogClickListener(RewardDialog owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0:
				if (owner.getActivity() != null) {
					((MainActivity) owner.getActivity()).playClickSound();
				}
				owner.rewarded = false;
				owner.dialogReady = false;
				owner.pendingDismiss = true;
				try {
					// A failure in dismiss is swallowed, so handleAdResult below still reports the
					// closed dialog.
					owner.dismiss();
				} catch (Throwable ignored) {}
				owner.handleAdResult(false,
						false, owner.giftOpened, owner.openCount, false, false);
				break;
			default:

				if (owner.getActivity() != null) {
					((MainActivity) owner.getActivity()).playClickSound();
				}


				// The drag stage kept by DragPositionListener becomes the reward multiplier.
				owner.multiplier = owner.stage;

				owner.rewarded = true;
				owner.dialogReady = false;
				owner.pendingDismiss = true;
				// A type 2 dialog with a present opens the gift in place instead of reporting a
				// result when any of these holds: the multiplier is 1 or less after at least one
				// opening, ads are off, or the first gift has not been opened yet.
				if (owner.dialogType == 2 && owner.presentIndex >= 0 &&
					((owner.multiplier <= 1 && owner.openCount >= 1) || ((MainActivity) owner.getActivity()).isNoAds(true)
						|| !((MainActivity) owner.getActivity()).settings.dailyPrefs.getBoolean("has_opened_first_gift", false))) {
					owner.onGiftOpened();
					owner.refreshUi();
				} else {
					owner.handleAdResult(false,
							true, owner.giftOpened, owner.openCount, false, false);

					// Without a present the dialog closes here; with one it stays open.
					if (owner.presentIndex < 0) {
						try {
							owner.dismiss();
						} catch (Throwable ignored) {}
					}
				}
				break;

		}
	}
}
