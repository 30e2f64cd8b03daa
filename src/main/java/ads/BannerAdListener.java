/*
 * Forwards a banner's load outcome to the BannerCallback, passing null on success, then updates
 * BannerAd.loaded. Clearing the flag on failure lets the next loadAd call request again.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {

	public final BannerAd owner;
	public final BannerAd.BannerCallback listener;

	public BannerAdListener(BannerAd owner, BannerAd.BannerCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		super.onAdFailedToLoad(error);
		listener.onAdLoadResult(error);
		owner.loaded = false;
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		listener.onAdLoadResult(null);
		owner.loaded = true;
	}

}
