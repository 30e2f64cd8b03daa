/*
 * Click handler on a settings fragment. Action 0 only dismisses the fragment. Any other action
 * calls refreshHost and pops an open compare-images screen off the back stack. It then loads the
 * first level row of chapter 1 through the content resolver, resets and starts that level on the
 * main activity, and dismisses the fragment.
 */
package app.diff.util;

import android.database.Cursor;
import android.view.View;

import data.StagesContract;
import data.LevelColumns;
import com.galnero.diff.MainActivity;
import com.galnero.diff.SettingsFragment;
import model.LevelData;

public final class PuzzleStartClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment owner;

    public PuzzleStartClickListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SettingsFragment settingsFragment = this.owner;
        switch (i) {
            case 0:
                settingsFragment.dismiss();
                return;
            default:
                settingsFragment.refreshHost();
                // With no activity attached, the restart is skipped, but the fragment is still
                // dismissed below.
                if (settingsFragment.getActivity() != null) {
                    MainActivity mainActivity = (MainActivity) settingsFragment.getActivity();
                    if (mainActivity.getSupportFragmentManager().findFragmentByTag("compareimagesdd_") != null) {
                        mainActivity.getSupportFragmentManager().popBackStack();
                    }
                    // Sorting by order_id and then image_nr with LIMIT 1 selects the single first
                    // image of chapter 1. If the query returns no row, no level is started.
                    Cursor query = mainActivity.getContentResolver().query(StagesContract.CONTENT_URI, LevelColumns.ALL, "(chapter_id =?  ) ", new String[]{"1"}, "order_id ASC,image_nr ASC LIMIT 1");
                    if (query.moveToFirst()) {
                        LevelData levelData = new LevelData(query);
                        mainActivity.resetLevel(levelData);
                        mainActivity.startLevel(levelData, true);
                    }
                    query.close();
                }
                settingsFragment.dismiss();
                return;
        }
    }
}
