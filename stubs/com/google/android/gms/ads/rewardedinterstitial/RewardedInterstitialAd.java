// Stand-in for Google Mobile Ads' RewardedInterstitialAd (the SDK is not served here): a load completes
// on the main thread with a blank ad; show() reports it shown, its reward (1) as watched to the end,
// then dismissed, on the main thread. Nothing is drawn.
// Each load, show and initialise is logged (Log.d, tag "Ads"), as the SDK logs them.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedInterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        Log.d("Ads", "RewardedInterstitialAd load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedInterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** A blank ad earns nothing: no paid event ever comes. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.d("Ads", "RewardedInterstitialAd show");
        FullScreenContentCallback shown = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown != null) {
                shown.onAdShowedFullScreenContent();
            }
            rewardListener.onUserEarnedReward(() -> 1);
            if (shown != null) {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
