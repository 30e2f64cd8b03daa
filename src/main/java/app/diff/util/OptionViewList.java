/*
 * Holds exactly one view, the given fragment's dailyCheckMark, added when the list is constructed.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

public final class OptionViewList extends LinkedList<View> {
    public OptionViewList(CompareImagesFragment compareImagesFragment) {
        add(compareImagesFragment.dailyCheckMark);
    }
}
