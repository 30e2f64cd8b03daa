package app.diff.util;

import android.content.DialogInterface;

import com.galnero.diff.MainActivity;

import model.LevelData;

/**
 * Dialog button handler that starts the stored level without calling resetLevel or showing any
 * ad, then dismisses the dialog.
 */
public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final LevelData level;

    public DialogDismissClickListener(MainActivity mainActivity, LevelData levelData) {
        activity = mainActivity;
        level = levelData;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        LevelData levelData = level;
        activity.startLevel(levelData, false);
        dialogInterface.dismiss();
    }
}
