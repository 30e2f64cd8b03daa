/*
 * Shows a pop-up that promotes another app's store page. showIfDue checks a remote interval, the
 * rated setting, whether that app is installed and when the pop-up was last shown. It then records
 * the show time and passes the app id in the arguments, which onCreate reads into promoAppId for
 * the store link that onCreateDialog wires up. showIfDue swallows every failure.
 */
package app.promo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;

import daily.reminder.AnalyticsLogger;
import app.ui.widget.AnimationHelper;
import app.diff.util.HostActivityContract;

/**
 * Dialog fragment that displays a cross-promotion prompt for another app.
 * <p>
 * Shows the promoted app icon, a call-to-action button and a close button.
 * A spinning glow animation is applied behind the icon.
 */
public class CrossPromoDialog extends DialogFragment {
    /** Reference to the hosting activity. */
    public HostActivityContract host;

    /** Rotation animation applied to the reward icon glow. */
    public RotateAnimation glowAnimation = null;

    /** The target app ID to promote. */
    public String promoAppId;

    /**
     * Attempts to show the cross-promo dialog if conditions are met.
     * <p>
     * The dialog is only shown when the remote promo interval is positive, the settings allow it,
     * the promoted app is not installed and the interval has passed since the dialog was last shown.
     *
     * @param activity The main activity hosting the dialog.
     */
    public static void showIfDue(final MainActivity activity) {
        // Any exception in the checks below ends the call quietly, and the caller is never told
        // whether the dialog was shown.
        try {
            long interval = -1;
            try {
                // The remote value is read as seconds and scaled to milliseconds, e.g. 86400
                // becomes 86,400,000; if reading throws, interval stays -1 and the next check
                // returns, as it does for zero.
                interval = RemoteConfig.instance.config.getLong("cross_app_promo_interval") * 1000;
            } catch (Throwable t) { }
            if (interval <= 0) {
                return;
            }

            if (!activity.settings.hasRated()){
                return;
            }

            SharedPreferences prefs = activity.settings.dailyPrefs;

            try {
                //check if other app is installed
                PackageManager pm = activity.getPackageManager();
                boolean isAdditionalDiffAppInstalled = false;
                // getPackageInfo throws when the package is absent, so reaching the next line
                // means it is installed; any throwable counts as not installed.
                try {
                    pm.getPackageInfo("com.gamma.find.difference", 0);
                    isAdditionalDiffAppInstalled = true;
                } catch (Throwable t) { }
                if (!isAdditionalDiffAppInstalled) {
                    // With no stored time, the default -1 makes now - lastAdTime exceed any
                    // realistic interval, so the first eligible call shows the dialog.
                    long lastAdTime = prefs.getLong("cross_promo_time_optssdfgzxb", -1L);
                    long now = System.currentTimeMillis();

                    FragmentManager fm = activity.getSupportFragmentManager();
                    // A fragment already registered under this tag means the dialog is up, so no
                    // second copy is added.
                    if (fm.findFragmentByTag("z0.a") == null) {
                        if (now - lastAdTime >= interval) {
                            AnalyticsLogger.instance.logSimpleEvent("cross_promo_pop_up_show");
                            // The time is saved before show(), so the interval restarts even if
                            // showing then throws into the catch.
                            prefs.edit().putLong("cross_promo_time_optssdfgzxb", now).apply();
                            CrossPromoDialog f = new CrossPromoDialog();
                            Bundle args = new Bundle();
                            f.setArguments(args);

                            Bundle bundle = new Bundle();
                            String package_name = "com.gamma.find.difference";
                            bundle.putString("app_id", package_name);
                            // This bundle replaces the empty one set above; only app_id reaches
                            // onCreate.
                            f.setArguments(bundle);

                            f.show(fm, "z0.a");
                        }
                    }
                }
            } catch (Throwable t) { }

        } catch (Throwable t) { }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement HostActivityContract or this cast throws.
        this.host = (HostActivityContract)this.getActivity();
        // A retained instance keeps promoAppId and glowAnimation across configuration changes.
        this.setRetainInstance(true);
        this.setStyle(
                STYLE_NORMAL,
                R.style.Theme_Reward);
        if ( getArguments() != null ) {
            Bundle arg = getArguments();
            this.promoAppId = arg.getString("app_id");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Reward)).create();
        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_cross_promo_pop_up, null, false);

        TextView title = root.findViewById(R.id.title);
        TextView subtitle = root.findViewById(R.id.subtitle);
        View ctaButton = root.findViewById(R.id.reward_call_to_action);
        final ImageView rewardIcon = root.findViewById(R.id.icon);
        final View rewardGlow = root.findViewById(R.id.reward_glow);
        View closeButton = root.findViewById(R.id.close);

        ctaButton.setOnClickListener(v -> {
            // Opens the promoted app's store page.
            try {
                // If starting the view intent fails, e.g. nothing can handle it, the error is
                // ignored and the dialog still closes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + promoAppId)));
            } catch (Throwable t) { }
            dismiss();
        });

        closeButton.setOnClickListener(v -> dismiss());

        // cross_promo_app_name is formatted with this app's name and the number 2.
        subtitle.setText(getResources().getString(R.string.cross_promo_app_name, getResources().getString(R.string.app_name), 2));
        rewardIcon.setImageResource(R.drawable.icon_app_cross_promo);

        // Outside taps do not close it; the close and call-to-action buttons both dismiss.
        dialog.setCanceledOnTouchOutside(false);

        // The previous animation is passed in, and the helper's result replaces it in the field.
        this.glowAnimation = AnimationHelper.startSpinAnimation(rewardGlow, this.glowAnimation);

        dialog.setView(root);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);


    }
}
