package app.consent;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final ConsentManager manager;
    public final Activity activity;
    public final ConsentCallback callback;
    public ConsentFormFailureListener(ConsentManager consentManager, Activity activity, ConsentCallback callback) {
        this.manager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public final void onConsentFormLoadFailure(@NonNull FormError formError) {
        ConsentManager consentManager = this.manager;
        // The pending queue is not notified here. It falls back to a previously stored form, if
        // there is one, and else tells the callback that no form was shown.
        consentManager.loading = false;
        // Consent gathering failed.
        if (consentManager.consentForm != null) {
            consentManager.showConsentForm(activity, true, callback);
        } else {
            callback.onConsentFinished(false);
        }
    }
}
