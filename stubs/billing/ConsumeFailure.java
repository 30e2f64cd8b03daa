// Stand-in for Play Billing's internal consume timeout runnable (the tree names it billing.ConsumeFailure).
package billing;

import concurrent.ConsumeResultHolder;
import f.BillingClientImpl;
import f.a0_2;

public final class ConsumeFailure implements Runnable {
    private final ConsumeResultHolder holder;
    private final PurchaseConsumeParams params;

    public ConsumeFailure(BillingClientImpl client, ConsumeResultHolder holder, PurchaseConsumeParams params) {
        this.holder = holder;
        this.params = params;
    }

    @Override
    public void run() {
        holder.onConsumeResponse(a0_2.TIMEOUT, params.token);
    }
}
