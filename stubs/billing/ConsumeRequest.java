// Stand-in for Play Billing's internal consume task (the tree names it billing.ConsumeRequest),
// run by BillingClientImpl.g: the store forgets the purchase (from BillingClientImpl.ownedPurchasesForTests).
package billing;

import com.android.billingclient.api.Purchase;

import concurrent.ConsumeResultHolder;
import f.BillingClientImpl;
import f.a0_2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike Play Billing, which has the Play Store consume the token, this stub drops matching
 * purchases from a static list.
 */
public final class ConsumeRequest implements Callable<Object> {
    private final BillingClientImpl client;
    private final PurchaseConsumeParams params;
    private final ConsumeResultHolder holder;

    public ConsumeRequest(BillingClientImpl client, PurchaseConsumeParams params, ConsumeResultHolder holder, int kind) {
        this.client = client;
        this.params = params;
        this.holder = holder;
    }

    @Override
    public Object call() {
        List<Purchase> owned = BillingClientImpl.ownedPurchasesForTests;
        synchronized (owned) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().a().equals(params.token)) {
                    it.remove();
                }
            }
        }
        client.c().post(() -> holder.onConsumeResponse(a0_2.k, params.token));
        return null;
    }
}
