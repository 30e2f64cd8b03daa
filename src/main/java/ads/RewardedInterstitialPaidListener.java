/*
 * Turns a rewarded interstitial's paid event into a revenue Bundle and sends it to the unit's
 * PaidEventSink. It reaches the unit through the load callback's adUnit field, and any error is
 * swallowed.
 */
package ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public final class RewardedInterstitialPaidListener implements OnPaidEventListener {

	public final AdUnit.RewardedInterstitialLoadCallback callback;

	public RewardedInterstitialPaidListener(AdUnit.RewardedInterstitialLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onPaidEvent(AdValue value) {
		AdUnit.RewardedInterstitialLoadCallback callback = this.callback;
		try {
			if(callback.adUnit.callback!=null) {
				Bundle params = new Bundle();
				// Micros are turned into currency units, e.g. 500000 micros gives 0.5.
				params.putDouble("value", value.getValueMicros()/1000000D);
				params.putLong("valuemicros", value.getValueMicros());
				params.putString("currency", value.getCurrencyCode());
				params.putInt("precision", value.getPrecisionType());
				params.putString("adunitid", callback.adUnit.rewardedInterstitialAdUnitId);
				// The network comes from whichever rewarded interstitial is held when the event
				// fires, and is left out when there is no response info.
				RewardedInterstitialAd mAd = callback.adUnit.rewardedInterstitialAd;
				if(mAd!=null&&mAd.getResponseInfo()!=null) {
					params.putString("network", callback.adUnit.rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName());
				}
				callback.adUnit.callback.send(params);
			}
		} catch (Throwable t) {}
	}

}
