/*
 * Forwards a tapped level tile to its adapter's listener through onLevelSelected. Mode 0 treats
 * the adapter and holder as LevelGridAdapter and GridViewHolder; any other mode treats them as
 * ImageCollectionAdapter and ItemViewHolder.
 */
package app.levels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LevelClickListener implements View.OnClickListener {

    /**
     * Must match the adapter and holder passed in, or the casts in onClick throw
     * ClassCastException.
     */
    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public LevelClickListener(RecyclerView.Adapter a, RecyclerView.ViewHolder h, int m) {

        mode = m;
        adapter = a;
        holder = h;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                LevelGridAdapter levelAdapter = (LevelGridAdapter) adapter;
                LevelGridAdapter.GridViewHolder gridHolder = (LevelGridAdapter.GridViewHolder) holder;
                // With no listener the tap is ignored.
                if (levelAdapter.listener != null) {
                    // Reads the level the holder has at tap time, set by its latest bind.
                    levelAdapter.listener.onLevelSelected(gridHolder.levelData);
                }
                break;
            }

            default: {
                ImageCollectionAdapter collectionAdapter = (ImageCollectionAdapter) adapter;
                ImageCollectionAdapter.ItemViewHolder itemHolder = (ImageCollectionAdapter.ItemViewHolder) holder;
                if (collectionAdapter.listener != null) {
                    collectionAdapter.listener.onLevelSelected(itemHolder.level);
                }
                break;
            }
        }
    }
}
