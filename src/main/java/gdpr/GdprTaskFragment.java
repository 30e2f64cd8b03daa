/*
 * Keeps the consent dialog up until the player agrees. On every resume, if consent is still
 * missing and no dialog tagged GdprConsent.TAG is attached, it shows a new one and tells the host,
 * which must implement Callbacks or the cast fails.
 */
package gdpr;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Headless task that stays until the player has agreed: it shows the consent dialog.
 */
public class GdprTaskFragment extends Fragment {
    public interface Callbacks {
        void dismissGdprTask();

        void onGdprShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager manager = getParentFragmentManager();
        // The tag lookup stops a second dialog from stacking when the fragment resumes while one
        // is already showing.
        if (!GdprConsent.hasConsent(requireContext()) && manager.findFragmentByTag(GdprConsent.TAG) == null) {
            new GdprConsent().show(manager, GdprConsent.TAG);
            ((Callbacks) requireActivity()).onGdprShown();
        }
    }
}
