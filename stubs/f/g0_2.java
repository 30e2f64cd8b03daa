// Stand-in for Play Billing's internal purchases-updated broadcast receiver (shrunk name f.g0_2):
// c = registered, d = its owner (whose b is this receiver).
package f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class g0_2 extends BroadcastReceiver {
    public boolean c;
    public final h0_2 d;

    public g0_2(h0_2 owner) {
        d = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the store sends this broadcast, and there is no store here: nothing arrives.
    }
}
