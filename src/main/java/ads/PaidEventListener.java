/*
 * Reports an interstitial's paid event to its ad unit's callback as a Bundle. The Bundle uses the
 * same keys as the native ad path, so one sink can handle both. Value is in currency units, for
 * example 1200000 micros becomes 1.2. The network is added only when the unit's current
 * interstitial has response info, and all exceptions are swallowed.
 */
package ads;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class PaidEventListener implements OnPaidEventListener {
  public final AdUnit.InterstitialLoader loader;

  public PaidEventListener(AdUnit.InterstitialLoader interstitialLoader) {
    this.loader = interstitialLoader;
  }

  @Override
  public void onPaidEvent(AdValue adValue) {
    try {
      // Without a callback, no Bundle is built.
      if (loader.adUnit.callback != null) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", ((double) adValue.getValueMicros()) / 1000000.0d);
        bundle.putLong("valuemicros", adValue.getValueMicros());
        bundle.putString("currency", adValue.getCurrencyCode());
        bundle.putInt("precision", adValue.getPrecisionType());
        bundle.putString("adunitid", this.loader.adUnit.interstitialAdUnitId);
        InterstitialAd interstitialAd = this.loader.adUnit.interstitialAd;
        if (!(interstitialAd == null || interstitialAd.getResponseInfo() == null)) {
          bundle.putString("network", this.loader.adUnit.interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }
        this.loader.adUnit.callback.send(bundle);
      }
    } catch (Throwable unused) {
    }

  }
}
