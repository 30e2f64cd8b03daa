package app.ads;

import android.content.DialogInterface;

import com.vungle.ads.internal.presenter.h_2;

/**
 * Action 0 dismisses a QuitDialogFragment. Any other value forwards to h_2.a, so target must be of
 * the type that matches action.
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
            default: {
                h_2.a((h_2) target, dialog, which);
                break;
            }
        }
    }
}
