/*
 * Notifies the host on click, then switches the image-sets fragment to a fixed tab unless that tab
 * is already selected.
 */
package app.levels;

import android.view.View;

public final class LevelSelectListener implements View.OnClickListener {

    public final ImageSetsFragment owner;
    public final int tabIndex;

    public LevelSelectListener(ImageSetsFragment frag, int tabIndex) {

        owner = frag;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        owner.notifyHost();
        if (tabIndex != owner.getSelectedTab()) {
            owner.selectTab(null, null, tabIndex, true);
        }
    }
}
