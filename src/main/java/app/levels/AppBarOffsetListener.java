/*
 * Fades the play-game button and dims the date views as the app bar collapses; in portrait it also
 * pins the button near the bar's bottom-right corner.
 */
package app.levels;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final ImageSetsFragment owner;
    public final int marginEnd, marginBottom;

    public AppBarOffsetListener(ImageSetsFragment frag, int me, int mb) {

        owner = frag;
        marginEnd = me;
        marginBottom = mb;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int offset = Math.abs(verticalOffset);
        // The 0.05 floor avoids dividing by zero when bar and toolbar heights match.
        float max = Math.max(0.05f, appBarLayout.getMeasuredHeight() - owner.toolbar.getMeasuredHeight());
        // Example: bar 600, toolbar 150, offset -225 gives 1 - 225/450 = 0.5.
        float ratio = 1 - (float) offset / max;
        owner.playGameContainer.setAlpha(ratio);
        if (!owner.isLandscape) {
            owner.playGameContainer.setX(owner.collapsingToolbarViews.getMeasuredWidth() - owner.playGameContainer.getMeasuredWidth() - marginEnd);
            // Half the negative offset lifts the button at half the scroll speed.
            owner.playGameContainer.setY(appBarLayout.getMeasuredHeight() - owner.playGameContainer.getMeasuredHeight() - marginBottom + (verticalOffset * 0.5f));
            if (owner.dateContainer.getVisibility() == View.VISIBLE) {
                // Alpha falls from 1 to 0.2; ratio 0.5 gives 0.6.
                owner.dateCheckmark.setAlpha(ratio * 1f + (1 - ratio) * 0.2f);
                owner.dateTitle.setAlpha(ratio * 1f + (1 - ratio) * 0.2f);
            }
        }
    }
}
