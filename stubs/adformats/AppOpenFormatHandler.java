// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// handler of an APP_OPEN unit (see AdFormatHandler); ads are loaded for the orientation of the moment.
package adformats;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import adqueue.AdUnitQueue;

public class AppOpenFormatHandler extends AdFormatHandler {

    public AppOpenFormatHandler(Context context, String adUnitId, AdUnitQueue<Object> queue, long loadInterval) {
        super(context, adUnitId, queue, loadInterval);
    }

    @Override
    protected void load() {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(),
                landscape ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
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
        AppOpenAd appOpenAd = (AppOpenAd) ad;
        appOpenAd.setFullScreenContentCallback(callbacks);
        appOpenAd.show(activity);
    }
}
