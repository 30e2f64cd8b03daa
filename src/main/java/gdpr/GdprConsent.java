/*
 * Shows a dialog that cannot be cancelled and offers a single agree button. agree() stores the
 * flag that hasConsent reads, dismisses the dialog, and then calls into the host activity. The
 * activity must implement both Callbacks interfaces, or the casts throw.
 */
package gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.gamma.find.diff.R;

/**
 * The first-run consent dialog. Agreeing is stored under "has_agreed_gdprrrr"; the host then starts
 * the ads and drops the consent task.
 */
public class GdprConsent extends DialogFragment {
    public static final String TAG = "gdpr_consent";

    public interface Callbacks {
        void initAds(boolean agree, boolean reload);

        void onConsentChanged(boolean fromMenu);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("gdpr_prefs", Context.MODE_PRIVATE);
    }

    public static boolean hasConsent(Context context) {
        return getPrefs(context).getBoolean("has_agreed_gdprrrr", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gdpr, container, false);
        view.findViewById(R.id.gdpr_agree).setOnClickListener(v -> agree());
        return view;
    }

    public void agree() {
        // apply() writes to disk later but updates the in-memory prefs at once, so hasConsent
        // returns true straight away.
        getPrefs(requireContext()).edit().putBoolean("has_agreed_gdprrrr", true).apply();
        dismissAllowingStateLoss();
        ((Callbacks) requireActivity()).initAds(true, false);
        ((GdprTaskFragment.Callbacks) requireActivity()).dismissGdprTask();
    }
}
