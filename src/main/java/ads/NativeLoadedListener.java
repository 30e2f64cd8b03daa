/*
 * Receives each native ad loaded for one NativeAdHolder. It destroys the holder's previous ad,
 * stores the new one, and attaches a reporter that sends paid events to the holder's sink. It then
 * shows the ad in the holder's container fragment, or discards it if that fragment is already
 * destroyed. Every exception is swallowed, so a failure here leaves the ad unshown without
 * crashing.
 */
package ads;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;

import android.util.Pair;
import app.ads.NativeAdFragment;

public final class NativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
  public final NativeAdHolder holder;

  public NativeLoadedListener(NativeAdHolder nativeAdHolder) {
    this.holder = nativeAdHolder;
  }

  @Override
  public void onNativeAdLoaded(NativeAd nativeAd) {
    NativeAdHolder adHolder = holder;
    try {
      // Destroying before replacing frees the old ad's resources, since nothing else keeps a
      // reference to it.
      NativeAd previousAd = adHolder.nativeAd;
      if (previousAd != null) {
        previousAd.destroy();
      }

      adHolder.nativeAd = nativeAd;
      nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
          try {
            if (holder.sink != null) {
              Bundle bundle = new Bundle();
              // Micros are converted to currency units, for example 250000 micros becomes 0.25.
              bundle.putDouble("value", ((double) adValue.getValueMicros()) / 1000000.0d);
              bundle.putLong("valuemicros", adValue.getValueMicros());
              bundle.putString("currency", adValue.getCurrencyCode());
              bundle.putInt("precision", adValue.getPrecisionType());
              bundle.putString("adunitid", holder.adUnitId);
              // The network is read from the holder's ad when the event arrives, and it is added
              // only when response info is present.
              NativeAd currentAd = holder.nativeAd;
              if (!(currentAd == null || currentAd.getResponseInfo() == null)) {
                bundle.putString("network", holder.nativeAd.getResponseInfo().getMediationAdapterClassName());
              }
              holder.sink.send(bundle);
            }
          } catch (Throwable unused) {
          }
        }
      });
      Pair<Object, Object> container = adHolder.container;
      if (container != null) {
        // These casts follow the container contract set in NativeAdHolder.
        NativeAdFragment fragment = (NativeAdFragment) container.first;
        ViewGroup parent = (ViewGroup) container.second;
        // A destroyed screen drops the new ad instead of showing it
        if (fragment.destroyed) {
          // When the fragment's holder is this same holder, the ad just stored above is the one
          // destroyed.
          NativeAdHolder fragmentHolder = fragment.nativeAdLoader;
          if (fragmentHolder != null) {
            NativeAd fragmentAd = fragmentHolder.nativeAd;
            if (fragmentAd != null) {
              fragmentAd.destroy();
            }
          }
        } else {
          fragment.populateAdView(parent);
        }
      }
    } catch (Throwable unused) {
    }
  }
}
