/*
 * Shows a star-rating prompt whose texts and flags arrive in the fragment's arguments and whose
 * outcome goes to the host activity through Listener. Submit marks the prompt rated, sends ratings
 * at or above a remotely configured threshold to the store page and reports the stars; deny or any
 * other dismissal reports zero stars as not submitted. The ignoreDismiss flag, raised when state
 * is saved and cleared on resume and after each dismissal, keeps a dismissal that follows a state
 * save from being reported.
 */
package app.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;

public class RatingDialogFragment extends DialogFragment {
    public static final int STYLE = 0;
    public boolean fromMenu = false;
    public boolean rated = false;
    public Listener listener;
    public String title;
    public String text;
    public boolean firstRate = false;
    public RatingBar ratingBar;
    public boolean ignoreDismiss = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener or this cast throws ClassCastException;
        // onDetach clears it so no callback reaches a detached host.
        listener = (Listener) getActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // getArguments must be non-null; absent keys leave title and text null and both flags
        // false.
        title = getArguments().getString("title");
        text = getArguments().getString("text");
        fromMenu = getArguments().getBoolean("frommenu");
        firstRate = getArguments().getBoolean("firstrate");

        setStyle(STYLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle _saveInstanceState) {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

        AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper).create();

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate, null, false);
        ((TextView) rootView.findViewById(R.id.desc)).setText(text);
        dialog.setTitle(title);
        dialog.setIcon(R.mipmap.ic_launcher);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.rate_submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before dismissing so onDismiss sees the prompt as rated and skips its
                // zero-star report.
                rated = true;
                float rating = ratingBar.getRating();
                RemoteConfig remoteConfig = RemoteConfig.instance;
                // Falls back to 4 stars when the remote value can't be read
                long limit = 4L;
                try {
                    limit = remoteConfig.config.getLong("rate_limit");
                } catch (Throwable e) {
                }

                // With the default limit of 4, a 3.5-star rating only closes the dialog, while 4.0
                // opens the store.
                if (rating >= limit) {
                    dismiss();
                    final String package_name = getActivity().getPackageName();
                    // The web store link is tried first; if starting it throws, the market link is
                    // tried, and a failure there is dropped without notice.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                    } catch (Throwable e) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                        } catch (Throwable ex) {
                        }
                    }
                } else {
                    dismiss();
                }

                // Reported after dismissing, reading the bar again; the true flag marks a
                // submitted rating.
                if (listener != null)
                    listener.onRated(ratingBar.getRating(), true, fromMenu, firstRate);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.rate_deny), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rated = false;
                dismiss();
            }
        });

        // Neither the back key nor an outside touch closes the dialog, so the user ends it through
        // the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ratingBar = rootView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (getDialog() != null) {
                    Button submitBtn = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);

                    // This only enables; setting the rating back to zero leaves the button as it
                    // was.
                    if (submitBtn != null && rating > 0f)
                        submitBtn.setEnabled(true);
                }
            }
        });

        dialog.setView(rootView);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A dismissal that follows onSaveInstanceState is skipped, and the flag is reset
        // afterwards so the next one is reported.
        if (!rated && listener != null && !ignoreDismiss)
            listener.onRated(0f, false, fromMenu, firstRate);

        ignoreDismiss = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on screen, a close is reported again.
        ignoreDismiss = false;

        if (getDialog() != null)
        {
            Button submitBtn = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);

            // Keeps submit disabled while no star is set; the change listener enables it once a
            // rating above zero is picked.
            if (submitBtn != null && ratingBar != null && ratingBar.getRating() <= 0f)
                submitBtn.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the dismissal that follows a state save as one not to report to the listener.
        ignoreDismiss = true;
    }

    public interface Listener {

        void onRated(float stars, boolean submitted, boolean fromMenu, boolean firstRate);

    }
}
