package com.galnero.diff;

import android.app.Activity;
import android.app.AlertDialog;

import com.gamma.find.diff.R;

/**
 * Tells the player that the level can't be opened without a connection.
 */
public final class DialogHelper {
    public static void showConnectionError(Activity activity) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_inet_title)
                .setMessage(R.string.no_inet_desc)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
