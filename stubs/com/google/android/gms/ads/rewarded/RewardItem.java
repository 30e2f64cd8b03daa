// Stand-in for Google Mobile Ads' RewardItem (the SDK is not served here): the reward a rewarded ad
// grants once it has been watched.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
