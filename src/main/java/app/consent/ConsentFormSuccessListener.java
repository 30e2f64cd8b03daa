/*
 * Caches a freshly loaded consent form and shows it to one given callback. The manager's pending
 * queue is bypassed, so dismissal reports true to that callback alone.
 */
package app.consent;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormSuccessListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener
{
    public final ConsentManager manager;
    public final Activity activity;
    public final ConsentCallback callback;
    public ConsentFormSuccessListener(ConsentManager consentManager, Activity activity, ConsentCallback callback) {
        this.manager = consentManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
        ConsentManager consentManager = this.manager;
        consentManager.consentForm = consentForm;
        // Passing loaded true makes the form show even when ads can already be requested.
        consentManager.showConsentForm(activity, true, callback);
        // Cleared as soon as showConsentForm returns, not when the form is dismissed.
        consentManager.loading = false;
    }

}
