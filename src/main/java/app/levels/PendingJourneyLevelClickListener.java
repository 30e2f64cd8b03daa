package app.levels;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.gamma.find.diff.R;

/**
 * Click handler for journey list tiles past the end of the cursor (LevelAdapter). It shows a long
 * toast explaining why the level cannot be opened. pending chooses the pending text.
 * Otherwise the instructions name the download-levels setting.
 */
public final class PendingJourneyLevelClickListener implements View.OnClickListener {
    public final LevelAdapter adapter;
    public final boolean pending;

    public PendingJourneyLevelClickListener(LevelAdapter adapter, boolean pending) {
        this.adapter = adapter;
        this.pending = pending;
    }

    @Override
    public void onClick(View view) {
        Context context = adapter.context;
        Toast.makeText(context, pending ? context.getResources().getString(R.string.pending_level_text) :
                context.getResources().getString(R.string.level_not_available_instructions, context.getResources().getString(R.string.settings_download_levels)), Toast.LENGTH_LONG).show();
    }
}
