/*
 * Reloads an ImageCollectionFragment's level cursor, marking position for animation, and then
 * shows or hides the sets fragment's buy-piece action by whether hasUnlockedLevel finds a row. It
 * does nothing once the collection fragment is gone.
 */
package app.levels;

import android.database.Cursor;
import android.view.View;

public final class RefreshTask implements Runnable {

    public final ImageSetsFragment setsFragment;
    public final ImageCollectionFragment fragment;
    public final int position;

    public RefreshTask(ImageSetsFragment setsFragment, ImageCollectionFragment fragment, int position) {
        super();
        this.setsFragment = setsFragment;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment.isAdded()) {
            final ImageCollectionAdapter adapter = fragment.adapter;
            if (adapter != null) {
                // Set before the data change so the redraw animates this position.
                adapter.animatePosition = position;
                final Cursor levels = fragment.queryLevelCount(fragment.defaultFilter);
                // The previous cursor is closed before the swap, so only the new one stays open.
                if (adapter.cursor != null) {
                    adapter.cursor.close();
                }
                adapter.cursor = levels;
                adapter.notifyDataSetChanged();
            }
            boolean unlockedLevel = setsFragment.hasUnlockedLevel();
            setsFragment.buyPieceAction.setVisibility(unlockedLevel ? View.VISIBLE : View.GONE);
        }
    }
}
