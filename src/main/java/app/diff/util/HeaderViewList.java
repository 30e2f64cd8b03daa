/*
 * Holds exactly one view, the given fragment's tryAgainHintContainer, added when the list is
 * constructed.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

public final class HeaderViewList extends LinkedList<View> {
    public HeaderViewList(CompareImagesFragment compareImagesFragment) {
        add(compareImagesFragment.tryAgainHintContainer);
    }
}
