/*
 * Holds the state of one native ad unit: its id, the ad currently loaded, a sink for paid events,
 * and an optional screen to show the ad on. loadAd starts a request whose result goes to
 * NativeLoadedListener. That listener replaces nativeAd, reports paid events to sink, and shows
 * the ad through container. populateAdView binds a loaded ad's assets into a NativeAdView whose
 * layout has the expected view ids.
 */
package ads;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gamma.find.diff.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import android.util.Pair;

public final class NativeAdHolder {
  /**
   * AdChoices placement: true uses top left, false uses top right.
   */
  public boolean adChoicesTopLeft = true;
  public final String adUnitId;
  /**
   * Replaced on each successful load; NativeLoadedListener destroys the previous ad first, so one
   * live ad is kept per holder.
   */
  public NativeAd nativeAd;
  public final PaidEventSink sink;
  /**
   * When set, first must be a NativeAdFragment and second a ViewGroup, because
   * NativeLoadedListener casts them that way; other types throw there, and that listener swallows
   * the exception.
   */
  public Pair<Object, Object> container;


  public NativeAdHolder(String id, PaidEventSink eventSink) {
    this.adUnitId = id;
    sink = eventSink;
  }

  /**
   * The layout must contain the four ids with matching view types (TextView, TextView, Button,
   * ImageView), or the casts below throw. setNativeAd runs last, after every asset view is
   * registered and filled.
   */
  public static void populateAdView(NativeAd nativeAd, NativeAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.native_advanced_headline));
    adView.setBodyView(adView.findViewById(R.id.native_advanced_body));
    adView.setCallToActionView(adView.findViewById(R.id.native_advanced_call_to_action));
    adView.setIconView(adView.findViewById(R.id.native_advanced_app_icon));
    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    NativeAd.Image icon = nativeAd.getIcon();
    // The icon is optional in a native ad, so its view is hidden when the ad has none.
    if (icon == null) {
      adView.getIconView().setVisibility(TextView.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
      adView.getIconView().setVisibility(TextView.VISIBLE);
    }

    adView.setNativeAd(nativeAd);
  }

  /**
   * adChoicesTopLeft is read when this runs, so it must be set before the call. Exceptions while
   * building or starting the request are swallowed, and load failures go to DefaultAdListener.
   */
  public final void loadAd(Context context) {

    try {
      new AdLoader.Builder(context, adUnitId).forNativeAd(new NativeLoadedListener(this))
              .withAdListener(new DefaultAdListener())
              .withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                      .setAdChoicesPlacement(!adChoicesTopLeft ? NativeAdOptions.ADCHOICES_TOP_RIGHT : NativeAdOptions.ADCHOICES_TOP_LEFT)
                      .build()).build().loadAd(new AdRequest.Builder().build());
    } catch (Throwable unused) {

    }
  }
}
