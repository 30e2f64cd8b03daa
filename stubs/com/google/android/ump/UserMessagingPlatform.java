// Stand-in for Google's User Messaging Platform (UMP is not served here). The consent status is kept in
// the app's own preferences, as the SDK keeps it between runs. An update completes on the main thread:
// consent is then required until a form has been answered. The form loads on the main thread; showing
// it draws nothing and reports it answered and dismissed (status obtained: ads may be requested, as the
// SDK allows them whatever the answer). What the answer means is left to the game's own consent code.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences store = store(context);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getConsentStatus() != ConsentStatus.OBTAINED) {
                        store.edit().putInt("status", ConsentStatus.REQUIRED).apply();
                    }
                    successListener.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public int getConsentStatus() {
                return store.getInt("status", ConsentStatus.UNKNOWN);
            }

            @Override
            public boolean canRequestAds() {
                return getConsentStatus() == ConsentStatus.OBTAINED;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        SharedPreferences store = store(context);
        ConsentForm form = (activity, dismissedListener) -> new Handler(Looper.getMainLooper()).post(() -> {
            store.edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply();
            dismissedListener.onConsentFormDismissed(null);
        });
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(form));
    }
}
