package app.diff.util;

import ads.AdUnit.RewardedCallback;
import app.reward.RewardDialog;
import com.galnero.diff.CompareImagesFragment;

public final class ResultDialogListener implements RewardedCallback {
    public final CompareImagesFragment fragment;

    public ResultDialogListener(CompareImagesFragment compareImagesFragment) {
        this.fragment = compareImagesFragment;
    }

    @Override
    public void onRewardEarned(boolean rewarded) {
        // getActivity() is null once the fragment is detached, so the UI-thread post is skipped
        // then.
        if (rewarded && this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(() -> {
                // As the dialog's own ad callback does: the reward counts once it is earned.
                RewardDialog rewardDialog = (RewardDialog) this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("x0.e");
                if (rewardDialog != null) {
                    rewardDialog.rewarded = true;
                }
            });
        }
    }

    @Override
    public void onAdDismissed(boolean rewarded) {
        // Once the fragment is detached there is no activity, and nothing happens.
        if (this.fragment.getActivity() == null) {
            return;
        }
        // The reward dialog is found by its tag; if it is not showing, nothing happens.
        RewardDialog rewardDialog = (RewardDialog) this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("x0.e");
        if (rewardDialog != null) {
            // Only for a reward is the dialog marked rewarded before the gift opens; otherwise
            // it closes.
            if (rewarded) {
                rewardDialog.rewarded = true;
                rewardDialog.onGiftOpened();
                rewardDialog.refreshUi();
            }
            else {
                rewardDialog.dismiss();
            }
        }
    }
}
