/*
 * Reports the shop's rewarded-ad outcome. Earning the reward only logs an analytics event, and the
 * coins are granted when the ad is dismissed.
 */
package app.reward;

import ads.AdUnit;

import daily.reminder.AnalyticsLogger;

import app.levels.ImageSetsFragment;

import com.galnero.diff.MainActivity;

public final class ShopRewardListener implements AdUnit.RewardedCallback {
	public final CoinShopFragment shop;

	public ShopRewardListener(CoinShopFragment shop) {
		this.shop = shop;
	}

	@Override
	public final void onRewardEarned(boolean earned) {
		AnalyticsLogger.instance.logSimpleEvent("reward_get_credits_shop");

	}

	@Override
	public final void onAdDismissed(boolean adWatched) {
		// A watched ad adds 10 coins and refreshes the level picker if a fragment tagged e1.n is
		// present. Otherwise a cancel event is logged.
		if (adWatched) {
			((MainActivity) shop.getActivity()).settings.addCoins(10);
			ImageSetsFragment levelPicker = (ImageSetsFragment) ((MainActivity) shop.getActivity()).getSupportFragmentManager().findFragmentByTag("e1.n");
			if (levelPicker != null) {
				levelPicker.updateCoins();
			}
		} else {
			AnalyticsLogger.instance.logSimpleEvent("reward_get_credits_shop_cancel");
		}
	}
}
