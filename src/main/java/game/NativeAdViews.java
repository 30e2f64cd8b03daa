package game;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

/**
 * A game-over reveal group: the native ad.
 */
public final class NativeAdViews extends LinkedList<View> {
    public NativeAdViews(CompareImagesFragment fragment) {
        add(fragment.adContainer);
    }
}
