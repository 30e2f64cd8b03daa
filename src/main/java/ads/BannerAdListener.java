package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class BannerAdListener extends AdListener {

	public final BannerAd owner;
	public final BannerAd.BannerCallback listener;

	public BannerAdListener(BannerAd owner, androidx.constraintlayout.core.state.d_2 listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		// The listener gets the error on failure and null on success, so null means the load
		// succeeded.
		super.onAdFailedToLoad(error);
		((androidx.constraintlayout.core.state.d_2) listener).e(error);
		// Clearing loaded lets a later loadAd call request again.
		owner.loaded = false;
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		((androidx.constraintlayout.core.state.d_2) listener).e(null);
		owner.loaded = true;
	}

}
