// Stand-in for Google Mobile Ads' AdListener (the SDK is not served here): what a banner or native
// load reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
