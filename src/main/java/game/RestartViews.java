package game;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

/**
 * A game-over reveal group: the plain restart button.
 */
public final class RestartViews extends LinkedList<View> {
    public RestartViews(CompareImagesFragment fragment) {
        add(fragment.tryAgainContainer);
    }
}
