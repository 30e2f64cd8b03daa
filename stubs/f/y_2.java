// Stand-in for Play Billing's internal service connection (shrunk name f.y_2): d = lock, e = ended,
// f = the setup listener. Connected only if a store service binds (a test can provide one).
package f;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class y_2 implements ServiceConnection {
    public final Object d = new Object();
    public boolean e;
    public BillingClientStateListener f;
    private final BillingClientImpl client;

    public y_2(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        f = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.f = service;
        client.a = 2;
        client.k = true;
        synchronized (d) {
            if (!e && f != null) {
                f.onBillingSetupFinished(a0_2.k);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.f = null;
        client.a = 0;
    }
}
