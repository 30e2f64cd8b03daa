// Stand-in for Play Billing's PurchasesResponseListener (package f): answer of a query of owned purchases.
package f;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
