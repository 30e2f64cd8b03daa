/*
 * Wraps one AdView placed in a given container. The constructor creates the view, sets its unit id
 * and attaches a BannerAdListener that reports each load result and updates loaded. loadAd
 * attaches a paid-event listener that sends revenue Bundles to the PaidEventSink. It also gives
 * the view an anchored adaptive size if it has none, then requests an ad.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public final class BannerAd {

	public final PaidEventSink callback;
	public final AdView adView;
	/**
	 * Set true when a request starts and on success, false on failure, so true also covers a load
	 * still in flight.
	 */
	public boolean loaded=false;

	public interface BannerCallback {

		/** The load's error, or null when the banner loaded. */
		void onAdLoadResult(LoadAdError error);
	}

	public BannerAd(ViewGroup mAdViewContainer, String adUnit, Context context, PaidEventSink mAnalyticsCallback, BannerCallback listener) {
		callback = mAnalyticsCallback;
		adView = new AdView(context);
		adView.setAdUnitId(adUnit);
		mAdViewContainer.addView(adView);
		adView.setAdListener(new BannerAdListener(this, listener));
	}

    public static AdSize getAdaptiveSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp: 1080 px at density 2.75 gives 392.7, cut to 392.
        int adWidth = (int) (widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context.getApplicationContext(), adWidth);
    }

	public final void loadAd(Activity context, boolean autosize) {
		BaseAdView mAdView = adView;
		// A loaded or loading banner is skipped unless autosize asks for a new request.
		if(mAdView==null||(loaded&&!autosize)) return;
		try {
			loaded = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.setOnPaidEventListener(new OnPaidEventListener() {

				@Override
				public final void onPaidEvent(AdValue value) {
					try {
						if(callback!=null) {
							Bundle params = new Bundle();
							params.putDouble("value", value.getValueMicros()/1000000D);
							params.putLong("valuemicros", value.getValueMicros());
							params.putString("currency", value.getCurrencyCode());
							params.putInt("precision", value.getPrecisionType());
							BaseAdView mAdView = adView;
							// The unit id and network are added only when the view has response
							// info.
							if(mAdView!=null&&mAdView.getResponseInfo()!=null) {
								params.putString("adunitid", adView.getAdUnitId());
								params.putString("network", adView.getResponseInfo().getMediationAdapterClassName());
							}
							callback.send(params);
						}
					} catch (Throwable t) {}
				}
			});
			// The view takes its size once, so a size that is already set is kept.
			if(mAdView.getAdSize()==null) {
				mAdView.setAdSize(getAdaptiveSize(context));
			}
			mAdView.loadAd(adRequest);

		} catch (Throwable t) {
			// On a failure here the stack trace is printed and loaded stays true.
			t.printStackTrace();
		}
		
	}

}
