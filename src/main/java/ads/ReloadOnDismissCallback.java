/*
 * Full-screen callback for an interstitial. Showing the ad clears the unit's stored interstitial
 * so it is not shown again, and dismissing it loads the next one. A failed show changes nothing.
 */
package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class ReloadOnDismissCallback extends FullScreenContentCallback {
  public final AdUnit.InterstitialLoader loader;

  public ReloadOnDismissCallback(AdUnit.InterstitialLoader interstitialLoader) {
    super();
    this.loader = interstitialLoader;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    loader.adUnit.loadInterstitialAd(loader.context);
  }

  @Override
  public void onAdFailedToShowFullScreenContent(AdError adError) {
  }

  @Override
  public void onAdShowedFullScreenContent() {
    loader.adUnit.interstitialAd = null;
  }
}
