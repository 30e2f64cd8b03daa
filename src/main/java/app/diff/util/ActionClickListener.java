/*
 * Click handler bound to a settings fragment. Every click first calls its refreshHost; action 0
 * then dismisses the fragment, and any other action asks the fragment's host to show its download
 * dialog.
 */
package app.diff.util;

import android.view.View;

import com.galnero.diff.SettingsFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsFragment owner;

    public ActionClickListener(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SettingsFragment settingsFragment = this.owner;
        switch (i) {
            case 0:
                settingsFragment.refreshHost();
                settingsFragment.dismiss();
                return;
            default:
                settingsFragment.refreshHost();
                settingsFragment.host.showDownloadDialog();
                return;
        }
    }
}
