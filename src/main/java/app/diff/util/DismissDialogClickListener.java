/*
 * Button handler for dialogs that need no action: every mode value, 0 or any other, ends by
 * dismissing the dialog and returning, without changing game state.
 */
package app.diff.util;

import android.content.DialogInterface;

import com.galnero.diff.MainActivity;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissDialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                boolean isDebug = MainActivity.debugMode;
                dialogInterface.dismiss();
                return;
            }
            default: {
                int value = com.galnero.diff.Constants.VALUE;
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
