// Stand-in for Play Billing's BillingClientImpl (package f). MainActivity has startConnection,
// queryPurchasesAsync, querySkuDetailsAsync, acknowledgePurchase and endConnection inlined and
// works on these fields and methods itself; launchBillingFlow is the store's purchase, which answers
// unpaid through the purchases listener. The store's service is not on this device, so the
// binding MainActivity makes finds no service and setup reports billing unavailable; nothing is
// ever owned. Only a test can change that: it fills ownedPurchasesForTests (and makes a store
// service bindable), and the query path answers from that list.
package f;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient {
    /** Test hook: the purchases the store holds for this user. Only tests add to it. */
    public static final List<Purchase> ownedPurchasesForTests = new ArrayList<>();

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version, sent with the bind intent. */
    public final String b = "4.0.0";
    public final h0_2 d;
    public final Context e;
    /** The bound store service, null while not connected. */
    public IBinder f;
    public y_2 g;
    /** Whether the connected service supports acknowledging. */
    public boolean k;
    public ExecutorService s;
    private final PurchasesUpdatedListener listener;

    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        // Purchase updates come only from a purchase flow in the store, which this device lacks.
        e = context.getApplicationContext();
        d = new h0_2(e);
        this.listener = listener;
    }

    /** launchBillingFlow: there is no store to pay in, so the purchase of this product answers unpaid. */
    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        zzb.zzn("BillingClient", "Purchase of " + skuDetails.b.optString("productId") + ": no store, unpaid.");
        c().post(() -> listener.onPurchasesUpdated(a0_2.c, null));
    }

    /** isReady. */
    public boolean b() {
        return a == 2 && f != null && g != null;
    }

    /** The handler results are delivered on. */
    public Handler c() {
        return new Handler(Looper.getMainLooper());
    }

    /** The result to report when a task could not be started. */
    public BillingResult e() {
        return a == 0 || a == 3 ? a0_2.l : a0_2.ERROR;
    }

    /** Runs task on the worker; onTimeout runs on handler if it has not finished in time. Null if it can't start. */
    public Future<?> g(Callable<?> task, long timeoutMillis, Runnable onTimeout, Handler handler) {
        try {
            if (s == null) {
                s = Executors.newSingleThreadExecutor();
            }
            Future<?> future = s.submit(task);
            handler.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeoutMillis);
            return future;
        } catch (Exception ex) {
            zzb.zzp("BillingClient", "Async task throws exception!", ex);
            return null;
        }
    }
}
