// Stand-in for Play Billing's PurchasesUpdatedListener (package f), implemented by MainActivity.
package f;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
