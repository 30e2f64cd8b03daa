/*
 * Acts as both the success and failure listener for a consent info update. It keeps its inputs in
 * untyped fields whose meaning depends on which constructor ran, and neither listener method reads
 * mode.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import com.galnero.diff.MainActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.diff.util.AdGateCallback;

public final class MultiCallbackHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int mode;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * In this form the activity goes to secondArg and the callback to thirdArg, which is the
     * layout onConsentInfoUpdateFailure casts to.
     */
    public MultiCallbackHandler(ConsentManager manager, MainActivity activity, AdGateCallback callback) {
        this.mode = 1;
        this.firstArg = manager;
        this.secondArg = activity;
        this.thirdArg = callback;
    }

    /**
     * The context lands in thirdArg and the activity in secondArg, matching the casts in
     * onConsentInfoUpdateSuccess; requestConsent passes manager, context, activity and 0.
     */
    public MultiCallbackHandler(Object manager, Object context, Object activity, int mode) {
        this.mode = mode;
        this.firstArg = manager;
        this.thirdArg = context;
        this.secondArg = activity;
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager consentManager = (ConsentManager) this.firstArg;
        Context context = (Context) this.thirdArg;
        Activity activity = (Activity) this.secondArg;
        boolean canRequestAds = consentManager.canRequestAds();
        // Ads are already allowed, so the queue is released with false and no form is loaded.
        if (canRequestAds) {
            consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
            consentManager.loading = false;
            return;
        }
        // Otherwise the form is loaded; its success handler shows the form and its failure handler
        // releases the queue.
        UserMessagingPlatform.loadConsentForm(context, new ConsentFormLoadSuccessHandler(consentManager, activity), new ConsentFormLoadFailureHandler(consentManager));
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener
    public final void onConsentInfoUpdateFailure(FormError formError) {
        ConsentManager consentManager = (ConsentManager) this.firstArg;
        Activity activity = (Activity) this.secondArg;
        ConsentCallback callback = (ConsentCallback) this.thirdArg;
        consentManager.loading = false;
        // Without a cached form nothing is delivered here, so queued callbacks keep waiting.
        if (consentManager.consentForm != null) {
            consentManager.showConsentForm(activity, true, callback);
        }
    }
}
