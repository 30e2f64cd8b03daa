/*
 * Acknowledge-response callback that, when consume is set, follows up by consuming the same
 * purchase; otherwise the response is ignored. It reads the purchase token from the purchase's
 * JSON and wraps it in PurchaseConsumeParams with a fresh ConsumeResultHolder. It then submits a
 * ConsumeRequest with a 30000 ms timeout and a ConsumeFailure fallback to the billing client,
 * writing a BillingLogger entry when submission cannot go ahead.
 */
package app.diff.util;

import billing.ConsumeFailure;
import billing.ConsumeRequest;
import billing.PurchaseCallback;
import billing.PurchaseConsumeParams;

import com.android.billingclient.api.Purchase;
import com.galnero.diff.MainActivity;
import com.google.android.gms.internal.play_billing.zzb;

import concurrent.ConsumeResultHolder;
import f.BillingClientImpl;
import f.BillingResult;
import f.a0_2;
import logging.BillingLogger;

import org.json.JSONObject;

public final class PurchaseAcknowledger implements PurchaseCallback {
    public final MainActivity activity;
    public final boolean consume;
    public final Purchase purchase;

    public PurchaseAcknowledger(MainActivity mainActivity, boolean z, Purchase purchase2) {
        activity = mainActivity;
        consume = z;
        purchase = purchase2;
    }

    @Override 
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (consume) {
            MainActivity mainActivity = activity;
            BillingClientImpl billing = (BillingClientImpl) mainActivity.billingClient;
            JSONObject json = purchase.c;
            // The "token" key wins, and "purchaseToken" is read only when it is absent.
            String token = json.optString("token", json.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            PurchaseConsumeParams params = new PurchaseConsumeParams();
            params.token = token;
            ConsumeResultHolder holder = new ConsumeResultHolder();
            // Both failure paths log their outcome and do not throw.
            if (!billing.b()) {
                zzb.zzo("BillingClient", BillingLogger.create(2, 4, a0_2.l));
            } else if (billing.g(new ConsumeRequest(billing, params, holder, 0), 30000L, new ConsumeFailure(billing, holder, params), billing.c()) == null) {
                BillingResult result = billing.e();
                zzb.zzo("BillingClient", BillingLogger.create(25, 4, result));
            }
        }
    }
}
