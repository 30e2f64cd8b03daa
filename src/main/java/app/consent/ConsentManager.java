/*
 * Drives the User Messaging Platform consent flow. requestConsent queues a callback and starts at
 * most one consent info update, and the handlers it creates load and show a form, then release the
 * queue through notifyCallbacks. The cached form, the loading flag and a one-way delivered latch
 * carry shared state between calls. After the latch flips, later requests are answered directly
 * once consent information exists.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConsentManager {

    public static final ConsentManager instance = new ConsentManager();

    public ConsentInformation consentInformation;
    public ConsentForm consentForm;
    /**
     * Set to true by the first notifyCallbacks and never reset.
     */
    public final AtomicBoolean callbacksDelivered = new AtomicBoolean(false);
    public final ArrayList pendingCallbacks = new ArrayList();
    /**
     * Stops a second consent info update from starting while one is in flight.
     */
    public boolean loading = false;

    /**
     * This is the call to fetch and then show a consent form if necessary. The consent form will only be presented if
     * it is required, as determined by the User Messaging Platform SDK.
     */
    public final void requestConsent(final Context context, final Activity activity, final ConsentCallback callback) {
        try {
            // Answers at once with false when consent information exists and either the queue was
            // already released or ads are allowed.
            if ((callbacksDelivered.get() || canRequestAds()) && consentInformation != null) {
                callback.onConsentFinished(false);
                return;
            }
            // Queued before the update starts, so whichever handler finishes also releases this
            // callback.
            pendingCallbacks.add(callback);
            // A cached form also blocks a new update, and the callback then waits in the queue.
            if (!loading && consentForm == null) {
                loading = true;
                ConsentRequestParameters params = new ConsentRequestParameters
                        .Builder()
                        .build();
                consentInformation = UserMessagingPlatform.getConsentInformation(context);
                consentInformation.requestConsentInfoUpdate(
                        activity,
                        params,
                        new MultiCallbackHandler(this, context, activity, 0),
                        new SharedCallbackHandler(this, 0));
            }
            // If the SDK already allows ads, the queue is released now, and a handler's later
            // notifyCallbacks returns without doing anything.
            if (canRequestAds()) {
                notifyCallbacks(true, false);
            }
        } catch (Throwable error) {
            notifyCallbacks(false, false);
        }
    }

    /**
     * Helper method to determine if the app can request ads.
     */
    public final boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }

    public final void notifyCallbacks(boolean canRequestAds, boolean formDismissed) {
        // getAndSet lets delivery happen at most once, even when two handlers both report.
        if (callbacksDelivered.getAndSet(true)) {
            return;
        }
        loading = false;
        Iterator iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            ConsentCallback callback = (ConsentCallback)iterator.next();
            callback.onConsentFinished(formDismissed);
        }
        pendingCallbacks.clear();
    }

    public final void showConsentForm(Activity activity, boolean loaded, ConsentCallback callback) {
        try {
            // With loaded false, the form is skipped once ads are allowed; with loaded true, it is
            // shown regardless.
            if (canRequestAds() && !loaded)
                return;
            if (consentForm != null) {
                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public final void onConsentFormDismissed(@Nullable FormError formError) {
                        if (formError != null)
                            Log.w("d.e", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        // A direct callback gets true and the queue is left alone; otherwise the
                        // queue is released with a dismissed flag of true.
                        if (callback != null) {
                            callback.onConsentFinished(true);
                        } else {
                            notifyCallbacks(canRequestAds(), true);
                        }
                    }
                });
            }
        } catch (Throwable ignored) {
           return;
        }
    }
    public ConsentManager() {
    }
}
