/*
 * Retained fragment that loads one native ad when created and fills a layout's native_ad view with
 * it on request. populateAdView shows or hides that view depending on whether the ad has arrived,
 * and records the fragment and view on the holder. onDestroy marks the fragment destroyed and
 * releases the ad.
 */
package app.ads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ads.NativeAdHolder;

import daily.reminder.AnalyticsLogger;

import com.gamma.find.diff.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdFragment extends Fragment {
    public NativeAdHolder nativeAdLoader;
    public boolean destroyed = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded ad across configuration changes instead of
        // loading again.
        super.setRetainInstance(true);
        // Without an activity no holder is created, and populateAdView then does nothing.
        if (getActivity() != null) {
            nativeAdLoader = new NativeAdHolder(getResources().getString(R.string.key_native), bundle -> AnalyticsLogger.instance.logEvent(bundle, "ad_impression"));
            // Ad choices placement follows the right-to-left resource flag.
            nativeAdLoader.adChoicesTopLeft = getActivity().getResources().getBoolean(R.bool.is_right_to_left);
            nativeAdLoader.loadAd(getActivity().getApplicationContext());
        }
    }
    @Override
    public final void onDestroy() {
        destroyed = true;
        try {
            if ((nativeAdLoader != null) && (nativeAdLoader.nativeAd != null)) {
                nativeAdLoader.nativeAd.destroy();
            }
        } catch (Throwable ignore) {}
        super.onDestroy();
    }
    public final void populateAdView(ViewGroup view) {
        try {
            if (nativeAdLoader != null) {
                try {
                    final NativeAdView adView = view.findViewById(R.id.native_ad);
                    adView.setVisibility((nativeAdLoader.nativeAd != null) ? View.VISIBLE : View.GONE);
                    NativeAd nativeAd = nativeAdLoader.nativeAd;
                    if (nativeAd != null) {
                        NativeAdHolder.populateAdView(nativeAd, adView);
                    }
                } catch (Throwable ignore) {}
                // Stored after the inner try, so it is recorded even when the view lookup or
                // population throws.
                nativeAdLoader.container = new android.util.Pair<>(NativeAdFragment.this, view);
            }
        } catch (Throwable ignore) {}
    }
}
