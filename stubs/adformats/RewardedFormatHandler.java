// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// handler of a REWARDED unit (see AdFormatHandler).
package adformats;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adqueue.AdUnitQueue;

public class RewardedFormatHandler extends AdFormatHandler {

    public RewardedFormatHandler(Context context, String adUnitId, AdUnitQueue<Object> queue, long loadInterval) {
        super(context, adUnitId, queue, loadInterval);
    }

    @Override
    protected void load() {
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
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
        RewardedAd rewardedAd = (RewardedAd) ad;
        rewardedAd.setOnPaidEventListener(callbacks::onPaidEvent);
        rewardedAd.setFullScreenContentCallback(callbacks);
        rewardedAd.show(activity, callbacks::onUserEarnedReward);
    }
}
