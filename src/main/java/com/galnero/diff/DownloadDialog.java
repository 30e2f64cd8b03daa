/*
 * A Screen value decides what the dialog shows, and updateScreen sets the message, the progress
 * bar and both button labels from it, so a caller that changes screen has to call updateScreen
 * afterwards. The first screen comes from the "screen" argument when one is given, else QUESTION.
 * Confirm hands control to the host's updateDownloadDialog, and every dismissal reports back
 * through onDialogClosed.
 */
package com.galnero.diff;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gamma.find.diff.R;

/**
 * The "download all levels" dialog: a question, then the download with a progress bar, or an
 * error with a retry. The host activity implements Callbacks and does the download.
 */
public class DownloadDialog extends DialogFragment {
    /**
     * QUESTION offers start and cancel, DOWNLOADING hides confirm and relabels cancel as hide, and
     * ERROR offers retry and close.
     */
    public enum Screen { QUESTION, DOWNLOADING, ERROR }

    public interface Callbacks {
        /** Starts the download and turns the dialog to DOWNLOADING. */
        void updateDownloadDialog();

        void onDialogClosed();
    }

    /**
     * When the "screen" argument is set, each onCreateView puts it back here, replacing any value
     * set since.
     */
    public Screen screen = Screen.QUESTION;
    public int downloaded;
    public int imageCount;
    public int batchCount;
    public ProgressBar progressBar;
    public TextView message;
    public Button confirm;
    public Button cancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        message = view.findViewById(R.id.download_dialog_message);
        progressBar = view.findViewById(R.id.download_dialog_progress);
        confirm = view.findViewById(R.id.download_dialog_confirm);
        cancel = view.findViewById(R.id.download_dialog_cancel);
        if (getArguments() != null && getArguments().getSerializable("screen") != null) {
            screen = (Screen) getArguments().getSerializable("screen");
        }
        // On both QUESTION and ERROR this leads to the same callback, so a retry is a fresh start.
        confirm.setOnClickListener(v -> ((Callbacks) getActivity()).updateDownloadDialog());
        cancel.setOnClickListener(v -> dismiss());
        updateScreen();
        return view;
    }

    /** Shows the views of the current screen. */
    public void updateScreen() {
        // Views are null until onCreateView has run; onCreateView then calls this itself, so an
        // early screen change still shows.
        if (message == null) {
            return;
        }
        message.setText(screen == Screen.QUESTION ? R.string.download_dialog_question
                : screen == Screen.DOWNLOADING ? R.string.download_dialog_progress : R.string.download_dialog_error);
        progressBar.setVisibility(screen == Screen.DOWNLOADING ? View.VISIBLE : View.GONE);
        confirm.setVisibility(screen == Screen.DOWNLOADING ? View.GONE : View.VISIBLE);
        confirm.setText(screen == Screen.ERROR ? R.string.download_dialog_retry : R.string.download_dialog_start);
        cancel.setText(screen == Screen.QUESTION ? R.string.download_dialog_cancel
                : screen == Screen.DOWNLOADING ? R.string.download_dialog_hide : R.string.download_dialog_close);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cancel button's dismiss() also arrives here.
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onDialogClosed();
        }
    }
}
