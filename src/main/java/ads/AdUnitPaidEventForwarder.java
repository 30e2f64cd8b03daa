/*
 * Passes paid events from an interstitial shown through the config manager to the unit's
 * PaidEventSink as a Bundle tagged with interstitialAdUnitId. Reward events are ignored.
 */
package ads;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;

import adformats.AdCallbackAdapter;

public final class AdUnitPaidEventForwarder extends AdCallbackAdapter {

// Fields
	public final AdUnit adUnit;

// Constructor
	public AdUnitPaidEventForwarder(AdUnit adUnit) {
		this.adUnit = adUnit;
	}

// Implementation
	@Override
	public final void onPaidEvent(@NonNull AdValue value) {
		Bundle params = new Bundle();
		params.putDouble("value", value.getValueMicros()/1000000.0);
		params.putLong("valuemicros", value.getValueMicros());
		params.putString("currency", value.getCurrencyCode());
		params.putInt("precision", value.getPrecisionType());
		AdUnit adUnit = this.adUnit;
		params.putString("adunitid", adUnit.interstitialAdUnitId);
		// Unlike the direct-load listeners, this one adds no network name.
		adUnit.callback.send(params);
	}

	@Override
	public final void onUserEarnedReward(@NonNull RewardItem item) {}

}
