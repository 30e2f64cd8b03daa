package game;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

/**
 * A game-over reveal group: the skip button.
 */
public final class SkipViews extends LinkedList<View> {
    public SkipViews(CompareImagesFragment fragment) {
        add(fragment.skipContainer);
    }
}
