/*
 * Contract for placing an ad into a container, and releasing it, by placement key.
 */
package app.ads;

import android.view.ViewGroup;

public interface AdHost {
    void showAd(ViewGroup container, String placement);
    void releaseAd(String placement);
}
