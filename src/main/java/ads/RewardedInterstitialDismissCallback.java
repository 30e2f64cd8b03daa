/*
 * Full-screen callback for a rewarded interstitial. On show, it clears the unit's stored ad. On
 * dismiss, it records the time in whole seconds, reports the unit's earnedReward flag to the
 * callback, and loads the next ad with the held activity.
 */
package ads;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedInterstitialDismissCallback extends FullScreenContentCallback {
  public final AdUnit adUnit;
  public final AdUnit.RewardedCallback callback;
  public final Activity activity;

  public RewardedInterstitialDismissCallback(FragmentActivity fragmentActivity, AdUnit.RewardedCallback adCallbacks, AdUnit unit) {
    super();
    this.adUnit = unit;
    this.activity = fragmentActivity;
    this.callback = adCallbacks;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    // Epoch milliseconds divided by 1000 and cast to int, giving seconds.
    adUnit.lastDismissTime = (int) (System.currentTimeMillis() / 1000);
    callback.onAdDismissed(adUnit.earnedReward);
    adUnit.loadRewardedInterstitialAd(activity);
  }

  @Override
  public void onAdFailedToShowFullScreenContent(AdError adError) {
  }

  @Override
  public void onAdShowedFullScreenContent() {
    adUnit.rewardedInterstitialAd = null;
  }
}
