/*
 * After a successful consent info update, loads the consent form and ties both outcomes to one
 * callback. On success the form is shown to that callback; on failure a cached form is shown
 * instead, or the callback is told false.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import com.galnero.diff.MainActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.diff.util.AdGateCallback;

public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentManager manager;
    public final Context context;
    public final Activity activity;
    public final ConsentCallback callback;
    /**
     * MainActivity and AdGateCallback are stored as Activity and ConsentCallback, so only those
     * roles are used here.
     */
    public ConsentUpdateListener(ConsentManager manager, Context context, MainActivity activity, AdGateCallback callback) {
        this.manager = manager;
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager manager = this.manager;
        // Both listeners share the manager, activity and callback, so either outcome reaches the
        // same caller.
        ConsentFormSuccessListener successListener = new ConsentFormSuccessListener(manager, activity, callback);
        ConsentFormFailureListener failureListener = new ConsentFormFailureListener(manager, activity, callback);
        UserMessagingPlatform.loadConsentForm(ConsentUpdateListener.this.context, successListener, failureListener);
    }
}
