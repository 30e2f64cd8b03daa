// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): initialising completes at
// once, reported on the main thread.
// Each load, show and initialise is logged (Log.d, tag "Ads"), as the SDK logs them.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("Ads", "MobileAds initialize");
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }
}
