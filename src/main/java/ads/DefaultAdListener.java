/*
 * Ad listener that passes load failures to the base class and does nothing else.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class DefaultAdListener extends AdListener {
  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    super.onAdFailedToLoad(loadAdError);
  }
}
