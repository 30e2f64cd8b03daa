// Stand-in for Play Billing's internal timeout runnable (shrunk name f.s_2): tells the waiting
// listener (purchases, SKU details or acknowledge) that the service timed out.
package f;

import billing.PurchaseCallback;
import billing.SkuDetailsHandler;

import com.google.android.gms.internal.play_billing.zzu;

public final class s_2 implements Runnable {
    private final Object listener;

    public s_2(Object listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener instanceof PurchasesResponseListener) {
            ((PurchasesResponseListener) listener).onQueryPurchasesResponse(a0_2.TIMEOUT, zzu.zzl());
        } else if (listener instanceof SkuDetailsHandler) {
            ((SkuDetailsHandler) listener).onSkuDetailsResponse(a0_2.TIMEOUT, null);
        } else if (listener instanceof PurchaseCallback) {
            ((PurchaseCallback) listener).onAcknowledgePurchaseResponse(a0_2.TIMEOUT);
        }
    }
}
