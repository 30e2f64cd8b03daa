/*
 * Handles dismissal of a directly shown rewarded ad. It stamps lastDismissTime in seconds, which
 * also gates the next interstitial, starts the next rewarded load, then reports the show's
 * earnedReward to the caller. The reload starts before the caller is told.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdUnitDismissCallback extends FullScreenContentCallback {

// Fields
	public final AdUnit adUnit;
	public final Activity activity;
	public final AdUnit.RewardedCallback callback;

// Constructor
	public AdUnitDismissCallback(Activity activity, AdUnit.RewardedCallback callback, AdUnit adUnit) {
		this.adUnit = adUnit;
		this.activity = activity;
		this.callback = callback;
	}

// Implementation
	@Override
	public final void onAdDismissedFullScreenContent() {
		int now = (int) (System.currentTimeMillis()/1000);
		AdUnit adUnit = this.adUnit;
		adUnit.lastDismissTime = now;
		adUnit.loadRewardedAd(activity.getApplicationContext());
		callback.onAdDismissed(adUnit.earnedReward);
	}

}
