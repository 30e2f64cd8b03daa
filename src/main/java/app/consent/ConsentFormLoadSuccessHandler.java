/*
 * Takes a loaded consent form and caches it on the manager. It then either shows the form, when
 * ads still cannot be requested, or releases the queued callbacks right away with a dismissed flag
 * of false.
 */
package app.consent;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadSuccessHandler implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final ConsentManager manager;
    public final Activity activity;

    public ConsentFormLoadSuccessHandler(ConsentManager consentManager, Activity activity) {
        this.manager = consentManager;
        this.activity = activity;
    }

    @Override
    public final void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
        ConsentManager consentManager = this.manager;
        consentManager.consentForm = consentForm;
        if (!consentManager.canRequestAds()) {
            // Passing loaded false with a null callback routes dismissal through notifyCallbacks,
            // so queued callbacks receive true once the user closes the form.
            consentManager.showConsentForm(this.activity, false, null);
        } else {
            consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
        }
        consentManager.loading = false;
    }
}
