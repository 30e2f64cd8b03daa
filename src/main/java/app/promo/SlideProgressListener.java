package app.promo;

import android.view.View;
import android.widget.TextView;

import com.gamma.find.diff.R;

import app.ui.widget.TranslateProgressListener;

/** Progress listener that updates the title and content of an AnimatedPromoFragment
 * when the moving view enters or leaves the range between two thresholds. */
public final class SlideProgressListener implements TranslateProgressListener {
  public final AnimatedPromoFragment owner;
  public final float startOffset;
  public final float minThreshold;
  public final float maxThreshold;
  public final TextView titleView;
  public final View contentView;

  /**
   * Creates a new SlideProgressListener.
   *
   * @param owner          The parent AnimatedPromoFragment to animate.
   * @param startOffset    Offset added to the reported progress.
   * @param minThreshold   Left-edge threshold of the range.
   * @param maxThreshold   Right-edge threshold of the range.
   * @param titleView      The title text view updated on range changes.
   * @param contentView    The content view updated on range changes.
   */
  public SlideProgressListener(AnimatedPromoFragment owner, float startOffset, float minThreshold,
      float maxThreshold, TextView titleView, View contentView) {
    this.owner = owner;
    this.startOffset = startOffset;
    this.minThreshold = minThreshold;
    this.maxThreshold = maxThreshold;
    this.titleView = titleView;
    this.contentView = contentView;
  }

  @Override
  public void onProgress(float progress) {
    // startOffset is half the moving view's width, as passed by AnimationStepRunnable.
    float progress1 = progress + this.startOffset;
    // No updates happen once the owner has stopped.
    if (!this.owner.stopped) {
      final TextView title = this.titleView;
      final View content = this.contentView;
      // State 3 means inside the range and 2 means outside. UI work runs only when the state
      // changes, so one update per crossing, not per frame.
      if (this.owner.state != 3 && progress1 >= this.minThreshold && progress1 <= this.maxThreshold) {
        this.owner.state = 3;
        // runOnUiThread runs at once on the UI thread and otherwise posts to it.
        this.owner.getActivity()
          .runOnUiThread(() -> {
            title.setText(this.owner.getString(R.string.claim, 3));
            content.setBackgroundResource(R.drawable.sh_reward_bg_2);
          });
      }
      else if (this.owner.state != 2 && (!(progress1 >= this.minThreshold) || !(progress1 <= this.maxThreshold))) {
        this.owner.state = 2;
        this.owner.getActivity()
          .runOnUiThread(() -> {
            title.setText(this.owner.getString(R.string.claim, 2));
            content.setBackgroundResource(R.drawable.sh_reward_bg_1);
          });
      }
    }
  }
}
