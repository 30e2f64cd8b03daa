// Stand-in for Play Billing's internal SKU-details task (shrunk name f.i0_2), run by
// BillingClientImpl.g. The store stand-in has no product catalogue: it knows none of the SKUs.
package f;

import com.android.billingclient.api.SkuDetails;

import billing.SkuDetailsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class i0_2 implements Callable<Object> {
    private final BillingClientImpl client;
    private final SkuDetailsHandler listener;

    public i0_2(BillingClientImpl client, String skuType, List items, SkuDetailsHandler listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Object call() {
        client.c().post(() -> listener.onSkuDetailsResponse(a0_2.k, new ArrayList<SkuDetails>()));
        return null;
    }
}
