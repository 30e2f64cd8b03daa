package app.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamma.find.diff.R;

public final class RewardItemViewHolder {


	/**
	 * The fields are typed Object; callers cast them to the views stored here.
	 */
	public final Object icon;
	public final Object rewardTitle;
	public final Object root;
	public final Object rewardTags;


	public RewardItemViewHolder(View v) {
		icon = (ImageView) v.findViewById(R.id.icon_hint);

		// Two tags, with reward_tag_1 first; both always get the same text and color.
		rewardTags = new TextView[2];
		((TextView[]) rewardTags)[0] = (TextView) v.findViewById(R.id.reward_tag_1);
		((TextView[]) rewardTags)[1] = (TextView) v.findViewById(R.id.reward_tag);
		rewardTitle = (TextView) v.findViewById(R.id.reward_text_title);
		root = v;
	}


	/**
	 * Hiding leaves the old text and color in place.
	 */
	public final void updateRewards(int color, String message, boolean show) {
		for (int i = 0; i < ((TextView[]) rewardTags).length; ++i) {
			((TextView[]) rewardTags)[i].setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				((TextView[]) rewardTags)[i].setText(message);
				((TextView[]) rewardTags)[i].setTextColor(color);
			}
		}
	}

	/**
	 * Clears and hides every tag, then puts the message in the title.
	 */
	public final void showMessage(int color, String message) {
		for (int i = 0; i < ((TextView[]) rewardTags).length; ++i) {
			((TextView[]) rewardTags)[i].setVisibility(View.GONE);
			((TextView[]) rewardTags)[i].setText(null);
			((TextView[]) rewardTags)[i].setTextColor(color);
		}
		((TextView) rewardTitle).setText(message);
	}
}
