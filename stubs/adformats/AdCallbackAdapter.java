// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): what
// the caller of a show hears of the ad: the full-screen events, its paid events and its reward.
package adformats;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class AdCallbackAdapter extends FullScreenContentCallback {

    public abstract void onPaidEvent(AdValue value);

    public abstract void onUserEarnedReward(RewardItem item);
}
