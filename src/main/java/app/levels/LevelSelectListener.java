package app.levels;

import android.view.View;

/**
 * Tab button handler that selects the given tab index.
 */
public final class LevelSelectListener implements View.OnClickListener {

    public final FilterHostFragment owner;
    public final int level;

    public LevelSelectListener(FilterHostFragment frag, int l) {

        owner = frag;
        level = l;
    }

    @Override
    public void onClick(View v) {
        int tab = owner.DEFAULT_TAB;
        owner.notifyHost();
        // Tapping the already selected tab only notifies the host.
        if (level != owner.getSelectedTab()) {
            owner.selectTab(null, null, level, true);
        }
    }
}
