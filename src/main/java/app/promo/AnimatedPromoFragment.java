package app.promo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;

import app.ui.widget.EdgeTranslateAnimation;

/**
 * The reward popup after a won special or daily level (tag "z0.f"). A needle slides over two
 * markers (AnimationStepRunnable step 0, SlideProgressListener): claiming plays a rewarded video
 * for hint_count hints times the multiplier under the needle, x3 on the middle marker and x2
 * elsewhere. MainActivity.showRewardedVideo adds the hints and reports back through the fields
 * below. Without a video (is_result) the claim takes the plain hint. The skip button shows after
 * a countdown (step 1, advance()); closing the popup lets the game go on.
 */
public class AnimatedPromoFragment extends DialogFragment {
    public static final String TAG = "z0.f";

    public View containerView;
    public View needleView;
    public View[] dots;
    public TextView claimText;
    public View claimButton;
    public View cancelButton;
    public EdgeTranslateAnimation slideInAnim;
    public EdgeTranslateAnimation slideAwayAnim;
    public boolean stopped, rewarded, retry, daily, isResult, isCancel;
    public boolean pendingReward = true;
    public int state = 2, multiplier = 2, rewardAmount = 1, hintCount = 1, secondsLeft = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, R.style.Theme_Reward);
        if (getArguments() != null) {
            daily = getArguments().getBoolean("is_daily");
            isResult = getArguments().getBoolean("is_result");
            isCancel = getArguments().getBoolean("is_cancel");
            hintCount = getArguments().getInt("hint_count", 1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Reward)).create();
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_special_reward, null, false);
        ((TextView) root.findViewById(R.id.title)).setText(daily ? R.string.special_reward_daily : R.string.special_reward_special);
        containerView = root.findViewById(R.id.oscialtaor_container);
        needleView = root.findViewById(R.id.moving_needle);
        dots = new View[]{root.findViewById(R.id.oscialtaor_container_1), root.findViewById(R.id.oscialtaor_container_2)};
        claimButton = root.findViewById(R.id.reward_call_to_action);
        claimText = root.findViewById(R.id.reward_time_text);
        cancelButton = root.findViewById(R.id.cancel_button);
        claimButton.setOnClickListener(v -> claim());
        cancelButton.setOnClickListener(v -> dismiss());
        cancelButton.setVisibility(isCancel || secondsLeft <= 0 ? View.VISIBLE : View.INVISIBLE);
        claimText.setText(getString(R.string.claim, multiplier));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        refreshViews();
        if (!stopped) {
            containerView.post(() -> needleView.postOnAnimation(new AnimationStepRunnable(this, 0)));
        }
        new Handler().postDelayed(new AnimationStepRunnable(this, 1), 1000);
        dialog.setView(root);
        return dialog;
    }

    /** The claim button: plays the video at the needle's multiplier, or takes the reward and closes. */
    public final void claim() {
        if (rewarded || isResult) {
            rewarded = true;
            dismiss();
            return;
        }
        if (!retry) {
            multiplier = state;
        }
        ((MainActivity) getActivity()).showRewardedVideo(true, hintCount * multiplier, false, false);
    }

    /** Stops the needle once a video can no longer change the reward, and shows what was won. */
    public final void refreshViews() {
        stopped = rewarded || retry || isResult;
        containerView.setVisibility(stopped ? View.GONE : View.VISIBLE);
        if (stopped) {
            needleView.clearAnimation();
        }
        if (rewarded || isResult) {
            claimText.setText(getString(R.string.reward_plus, hintCount * rewardAmount));
            cancelButton.setVisibility(View.GONE);
        }
    }

    /** One countdown second; the skip button shows when it runs out. */
    public final void advance() {
        if (!isAdded() || getActivity() == null || secondsLeft <= 0) {
            return;
        }
        if (--secondsLeft > 0) {
            new Handler().postDelayed(new AnimationStepRunnable(this, 1), 1000);
        } else if (!rewarded && !isResult) {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        stopped = true;
        // Adds the plain hint of a claim without video, then lets the game go on.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showRewardedVideo(false, 0, true, isResult && rewarded);
        }
    }
}
