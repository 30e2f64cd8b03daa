// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (the tree names it billing.PurchaseCallback).
package billing;

import f.BillingResult;

public interface PurchaseCallback {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
