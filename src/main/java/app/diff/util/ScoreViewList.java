/*
 * Holds exactly one view, the given fragment's extraInfoContainer, added when the list is
 * constructed.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

public final class ScoreViewList extends LinkedList<View> {
    public ScoreViewList(CompareImagesFragment compareImagesFragment) {
        add(compareImagesFragment.extraInfoContainer);
    }
}
