package app.levels;

import android.view.View;

/**
 * Tab button handler that selects the given tab index.
 */
public final class LevelSelectListener implements View.OnClickListener {

    public final ImageSetsFragment owner;
    public final int level;

    public LevelSelectListener(ImageSetsFragment frag, int l) {

        owner = frag;
        level = l;
    }

    @Override
    public void onClick(View v) {
        int tab = owner.DAILY_TAB;
        owner.notifyHost();
        // Tapping the already selected tab only notifies the host.
        if (level != owner.getSelectedTab()) {
            owner.selectTab(null, null, level, true);
        }
    }
}
