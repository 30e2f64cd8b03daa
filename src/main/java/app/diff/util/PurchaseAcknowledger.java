package app.diff.util;

import billing.ConsumeFailure;
import billing.ConsumeRequest;
import billing.PurchaseCallback;
import billing.PurchaseConsumeParams;

import com.android.billingclient.api.Purchase;
import com.galnero.diff.MainActivity;

import concurrent.ConsumeResultHolder;
import logging.BillingLogger;

import org.json.JSONObject;

/**
 * Consumes the purchase when consume is true; otherwise acknowledge does nothing.
 */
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
    public final void acknowledge() {
        if (consume) {
            MainActivity mainActivity = activity;
            com.android.billingclient.api.a_2 billing = mainActivity.billingClient;
            JSONObject json = purchase.c;
            // The token comes from "token" in the purchase JSON, falling back to "purchaseToken".
            String token = json.optString("token", json.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            PurchaseConsumeParams params = new PurchaseConsumeParams();
            params.token = token;
            ConsumeResultHolder holder = new ConsumeResultHolder();
            // Both paths report their outcome through billing.f and do not throw.
            if (!billing.M()) {
                billing.f.b(BillingLogger.create(2, 4, com.android.billingclient.api.d_2.l));
            } else if (billing.T(new ConsumeRequest(billing, params, holder, 0), 30000L, new ConsumeFailure(billing, holder, params), billing.P()) == null) {
                com.android.billingclient.api.c_2 result = billing.R();
                billing.f.b(BillingLogger.create(25, 4, result));
            }
        }
    }
}
