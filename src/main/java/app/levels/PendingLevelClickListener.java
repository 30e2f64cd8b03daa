/*
 * Shows a long toast when a tile with no playable level is tapped.
 */
package app.levels;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.gamma.find.diff.R;

public final class PendingLevelClickListener implements View.OnClickListener {

    public final LevelGridAdapter adapter;
    /**
     * Set by the adapter: true for tiles counted as pending.
     */
    public final boolean pendingLevel;

    public PendingLevelClickListener(LevelGridAdapter a, boolean pending) {

        adapter = a;
        pendingLevel = pending;
    }

    @Override
    public void onClick(View v) {

        final Context c = adapter.context;
        // Pending tiles get the pending notice; others get instructions that name the
        // download-levels setting.
        String message = pendingLevel ? c.getResources().getString(R.string.pending_level_text) : c.getResources().getString(R.string.level_not_available_instructions, c.getResources().getString(R.string.settings_download_levels));
        Toast.makeText(c, message, Toast.LENGTH_LONG).show();
    }
}
