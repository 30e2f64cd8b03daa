package concurrent;

import f.BillingResult;

/**
 * The listener a hint purchase is consumed with (PurchaseAcknowledger); the game does nothing with the outcome.
 */
public final class ConsumeResultHolder {
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    }
}
