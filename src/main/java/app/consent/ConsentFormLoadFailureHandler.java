/*
 * Handles a failed consent form load by releasing every queued callback with a dismissed flag of
 * false, then clearing the loading flag.
 */
package app.consent;

import androidx.annotation.NonNull;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFormLoadFailureHandler implements UserMessagingPlatform.OnConsentFormLoadFailureListener
{
    public final ConsentManager manager;
    @Override
    public final void onConsentFormLoadFailure(@NonNull FormError formError)
    {
        ConsentManager consentManager = this.manager;
        boolean passed = consentManager.canRequestAds();
        consentManager.notifyCallbacks(passed, false);
        // Set here again because notifyCallbacks returns before clearing loading once the queue
        // was already released.
        consentManager.loading = false;
    }

    public ConsentFormLoadFailureHandler(ConsentManager consentManager) {
        this.manager = consentManager;
    }
}
