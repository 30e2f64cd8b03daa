// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served here): a native load completes on
// the main thread with a blank native ad.
// Each load, show and initialise is logged (Log.d, tag "Ads"), as the SDK logs them.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "NativeAd load");
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new NativeAd()));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The loads never fail, so the listener has nothing to hear. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
