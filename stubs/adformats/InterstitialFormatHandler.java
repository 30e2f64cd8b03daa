// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// handler of an INTERSTITIAL unit (see AdFormatHandler).
package adformats;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import adqueue.AdUnitQueue;

public class InterstitialFormatHandler extends AdFormatHandler {

    public InterstitialFormatHandler(Context context, String adUnitId, AdUnitQueue<Object> queue, long loadInterval) {
        super(context, adUnitId, queue, loadInterval);
    }

    @Override
    protected void load() {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed();
            }
        });
    }

    @Override
    protected void show(Object ad, Activity activity, AdCallbackAdapter callbacks) {
        InterstitialAd interstitialAd = (InterstitialAd) ad;
        interstitialAd.setOnPaidEventListener(callbacks::onPaidEvent);
        interstitialAd.setFullScreenContentCallback(callbacks);
        interstitialAd.show(activity);
    }
}
