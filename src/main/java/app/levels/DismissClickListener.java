/*
 * Dialog button handler that dismisses the dialog whichever button was pressed.
 */
package app.levels;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
