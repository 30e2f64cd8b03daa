/*
 * Bridges a rewarded ad shown through the config manager back to AdUnit and the caller. Reward
 * events set earnedReward and call onRewardEarned, and paid events become a Bundle sent to the
 * unit's PaidEventSink. Dismissal stamps lastDismissTime, starts a rewarded load and calls
 * onAdDismissed with the recorded reward. showRewardedAd resets earnedReward before handing this
 * object over, so the dismiss report covers only that show.
 */
package ads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;

import adformats.AdCallbackAdapter;

public final class AdUnitShowCallback extends AdCallbackAdapter {

// Fields
	public final AdUnit adUnit;
	public final Activity activity;
	public final AdUnit.RewardedCallback callback;

// Constructor
	public AdUnitShowCallback(Activity activity, AdUnit.RewardedCallback callback, AdUnit adUnit) {
		this.adUnit = adUnit;
		this.activity = activity;
		this.callback = callback;
	}

// Implementation
	@Override
	public final void onAdDismissedFullScreenContent() {
		super.onAdDismissedFullScreenContent();
		int now = (int) (System.currentTimeMillis()/1000);
		AdUnit adUnit = this.adUnit;
		adUnit.lastDismissTime = now;
		// loadRewardedAd returns early while AdsManager.adsConfig is set.
		adUnit.loadRewardedAd(activity.getApplicationContext());
		callback.onAdDismissed(adUnit.earnedReward);
	}

	@Override
	public final void onPaidEvent(@NonNull AdValue value) {
		Bundle params = new Bundle();
		params.putDouble("value", value.getValueMicros()/1000000.0);
		params.putLong("valuemicros", value.getValueMicros());
		params.putString("currency", value.getCurrencyCode());
		params.putInt("precision", value.getPrecisionType());
		AdUnit adUnit = this.adUnit;
		params.putString("adunitid", adUnit.rewardedAdUnitId);
		adUnit.callback.send(params);
	}

	@Override
	public final void onUserEarnedReward(@NonNull RewardItem item) {
		AdUnit adUnit = this.adUnit;
		adUnit.earnedReward = item.getAmount()>0;
		callback.onRewardEarned(adUnit.earnedReward);
	}

}
