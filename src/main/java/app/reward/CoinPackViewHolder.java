/*
 * Caches the views of one coin pack row, found by id under its root view, so CoinShopFragment can
 * set the icon, texts and click handler without repeated lookups.
 */
package app.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamma.find.diff.R;

public final class CoinPackViewHolder {
	public final ImageView icon;
	public final TextView rewardTitle;
	public final TextView[] rewardTags;
	public final View watchVideoButton;
	public final View specialImage;

	public final View root;

	public CoinPackViewHolder(View root) {
		icon = root.findViewById(R.id.icon_hint);
		// The array has one slot, and CoinShopFragment writes the amount by looping over all tags,
		// just as rows with more tag labels are filled.
		rewardTags = new TextView[1];
		rewardTags[0] = root.findViewById(R.id.reward_tag);
		rewardTitle = root.findViewById(R.id.reward_text_title);
		specialImage = root.findViewById(R.id.special_image_view);
		watchVideoButton = root.findViewById(R.id.watch_vid_action);
		this.root = root;
	}
}
