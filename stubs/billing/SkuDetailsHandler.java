// Stand-in for Play Billing's SkuDetailsResponseListener (the tree names it billing.SkuDetailsHandler).
package billing;

import com.android.billingclient.api.SkuDetails;

import f.BillingResult;

import java.util.List;

public interface SkuDetailsHandler {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
