/*
 * Maps one action code to a dialog button click; the target's type depends on the code, and any
 * code other than 0 makes the click do nothing.
 */
package app.ads;

import android.content.DialogInterface;

/**
 * Action 0 dismisses a QuitDialogFragment.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int action;
    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                ((QuitDialogFragment) target).dismiss();
                break;
            }
        }
    }
}
