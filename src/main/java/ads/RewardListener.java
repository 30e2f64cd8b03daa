/*
 * Marks the ad unit as rewarded and notifies the callback. RewardedInterstitialDismissCallback
 * later reports the earnedReward flag on dismissal.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardListener implements OnUserEarnedRewardListener {
  public final AdUnit adUnit;
  public final AdUnit.RewardedCallback callback;

  public RewardListener(AdUnit unit, AdUnit.RewardedCallback adCallbacks) {
    this.adUnit = unit;
    this.callback = adCallbacks;
  }

  @Override
  public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
    adUnit.earnedReward = true;
    callback.onRewardEarned(true);
  }
}
