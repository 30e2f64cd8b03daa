/*
 * Shows a non-cancelable quit confirmation whose buttons finish the host activity or close the
 * dialog, with a native ad slot in the layout. The "buttonstyle" argument, read in onCreate, picks
 * the buttons: 1 uses the layout's own buttons, 2 uses the AlertDialog's positive and negative
 * buttons, recolored in onResume. The host activity must implement AdHost: onCreateDialog asks it
 * to show an ad in the container, and onDestroyView asks it to release the same placement.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.gamma.find.diff.R;

@SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted"})
public class QuitDialogFragment extends DialogFragment {
    public ViewGroup adContainer;
    // Defaults to 1 without arguments; onCreate runs before onCreateDialog, so the argument is in
    // place when the buttons are built.
    public long buttonStyle = 1;
    public boolean hostNotified = false;
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
    @SuppressLint("InflateParams")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context themeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        AlertDialog dialog = new AlertDialog.Builder(themeWrapper).setCancelable(false).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because AlertDialog.setView attaches it later, hence the lint
        // suppression.
        View rootView = inflater.inflate(R.layout.fragment_quit, null, false);
        Button buttonOk = rootView.findViewById(R.id.quit_confirm);
        Button buttonCancel = rootView.findViewById(R.id.quit_cancel);
        ViewGroup buttonContainer = rootView.findViewById(R.id.quit_buttons_container);
        TextView description = rootView.findViewById(R.id.desc);
        description.setText(R.string.quit_question);
        dialog.setIcon(R.mipmap.ic_launcher);
        // E.g. style 3 hides the layout buttons and, taking the else branch, adds no AlertDialog
        // buttons either.
        buttonContainer.setVisibility((buttonStyle == 1L) ? View.VISIBLE : View.GONE);
        if (buttonStyle == 2L) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), (d, which) -> getActivity().finish());
            // Action 0 makes DialogClickListener dismiss this fragment.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogClickListener(QuitDialogFragment.this, 0));
        } else {
            buttonOk.setOnClickListener(v -> getActivity().finish());
            buttonCancel.setOnClickListener(v -> dismiss());
        }
        // Fails with ClassCastException in the call below if the activity does not implement
        // AdHost.
        adContainer = rootView.findViewById(R.id.ad_native_container);
        if (getActivity() != null) {
            ((AdHost) getActivity()).showAd(adContainer, "y0.h");
        }
        // Both the fragment and the dialog are made non-cancelable, so back presses and outside
        // taps do not close it; only the buttons do.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(rootView);
        return dialog;
    }
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public final void onDetach() {
        super.onDetach();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            buttonStyle = getArguments().getLong("buttonstyle", 1);
        }
        // Retained, so buttonStyle and the other fields survive configuration changes without
        // re-reading arguments.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }
    @Override
    public final void onResume() {
        super.onResume();
        // AlertDialog buttons exist only once the dialog is shown, so they are looked up here and
        // null-checked.
        if ((getDialog() != null) && (buttonStyle == 2L)) {
            TextView buttonOk = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            if (buttonOk != null) {
                buttonOk.setTextColor(getResources().getColor(R.color.native_ad_button_bg_color));
            }
            TextView buttonCancel = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            if (buttonCancel != null) {
                buttonCancel.setTextColor(getResources().getColor(R.color.native_ad_button_bg_color));
            }
        }
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Uses the same placement key as onCreateDialog; skipped when hostNotified is set or the
        // activity is already gone.
        if ((getActivity() != null) && !hostNotified) {
            ((AdHost) getActivity()).releaseAd("y0.h");
        }
    }
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
