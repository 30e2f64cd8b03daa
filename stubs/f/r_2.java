// Stand-in for Play Billing's internal query-purchases and acknowledge tasks (shrunk name f.r_2),
// run by BillingClientImpl.g. Both answer from BillingClientImpl.ownedPurchasesForTests.
package f;

import com.android.billingclient.api.Purchase;

import billing.PurchaseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class r_2 implements Callable<Object> {
    private final BillingClientImpl client;
    private final PurchasesResponseListener purchasesListener;
    private final AcknowledgePurchaseParams params;
    private final PurchaseCallback acknowledgeListener;

    public r_2(BillingClientImpl client, String skuType, PurchasesResponseListener listener) {
        this.client = client;
        purchasesListener = listener;
        params = null;
        acknowledgeListener = null;
    }

    public r_2(BillingClientImpl client, AcknowledgePurchaseParams params, PurchaseCallback listener) {
        this.client = client;
        purchasesListener = null;
        this.params = params;
        acknowledgeListener = listener;
    }

    @Override
    public Object call() throws Exception {
        List<Purchase> owned = BillingClientImpl.ownedPurchasesForTests;
        synchronized (owned) {
            if (purchasesListener != null) {
                List<Purchase> result = new ArrayList<>(owned);
                client.c().post(() -> purchasesListener.onQueryPurchasesResponse(a0_2.k, result));
                return null;
            }
            for (Purchase purchase : owned) {
                if (purchase.a().equals(params.a)) {
                    purchase.c.put("acknowledged", true);
                }
            }
        }
        // This reports OK whether or not any owned purchase matched the token, and nothing is sent
        // to a store; the real library reports the store service's answer.
        client.c().post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(a0_2.k));
        return null;
    }
}
