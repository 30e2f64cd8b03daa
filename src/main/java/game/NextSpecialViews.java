package game;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

/**
 * A game-over reveal group: the next special level offer.
 */
public final class NextSpecialViews extends LinkedList<View> {
    public NextSpecialViews(CompareImagesFragment fragment) {
        add(fragment.nextSpecialContainer);
    }
}
