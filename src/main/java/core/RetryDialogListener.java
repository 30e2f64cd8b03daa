package core;

import android.content.DialogInterface;

import com.galnero.diff.CompareImagesFragment;

/**
 * The buttons of the dialog shown when a level's images could not be downloaded: 0 tries the
 * download again, 1 goes back to the menu.
 */
public final class RetryDialogListener implements DialogInterface.OnClickListener {
    public final CompareImagesFragment fragment;
    public final int mode;

    public RetryDialogListener(CompareImagesFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 0) {
            fragment.loadImages(true);
        } else if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
