/*
 * Holds exactly one view, the given fragment's completedFlag, added when the list is constructed.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

public final class ButtonViewList extends LinkedList<View> {
    public ButtonViewList(CompareImagesFragment compareImagesFragment) {
        add(compareImagesFragment.completedFlag);
    }
}
