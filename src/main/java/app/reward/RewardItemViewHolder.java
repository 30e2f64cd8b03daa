/*
 * Caches the views of one reward row, which has a title and two tag labels. The two tags are
 * always shown, hidden and recolored together, and the row can be filled either as tags or as a
 * title-only message.
 */
package app.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamma.find.diff.R;

public final class RewardItemViewHolder {


	public final ImageView icon;
	public final TextView rewardTitle;
	public final View root;
	public final TextView[] rewardTags;


	public RewardItemViewHolder(View v) {
		icon = v.findViewById(R.id.icon_hint);

		rewardTags = new TextView[2];
		rewardTags[0] = v.findViewById(R.id.reward_tag_1);
		rewardTags[1] = v.findViewById(R.id.reward_tag);
		rewardTitle = v.findViewById(R.id.reward_text_title);
		root = v;
	}


	/**
	 * Text and color change only when show is true. Hiding the tags leaves their old text in
	 * place.
	 */
	public final void updateRewards(int color, String message, boolean show) {
		for (int i = 0; i < rewardTags.length; ++i) {
			rewardTags[i].setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				rewardTags[i].setText(message);
				rewardTags[i].setTextColor(color);
			}
		}
	}

	/**
	 * In title-only form the tags are hidden and emptied, but they still take the given color.
	 */
	public final void showMessage(int color, String message) {
		for (int i = 0; i < rewardTags.length; ++i) {
			rewardTags[i].setVisibility(View.GONE);
			rewardTags[i].setText(null);
			rewardTags[i].setTextColor(color);
		}
		rewardTitle.setText(message);
	}
}
