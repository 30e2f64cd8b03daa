// Stand-in for Play Billing's internal broadcast manager (shrunk name f.h0_2): a = the context the
// receiver is registered with, b = the receiver; a() unregisters it.
package f;

import android.content.Context;

public final class h0_2 {
    public final Context a;
    public final g0_2 b;

    public h0_2(Context context) {
        a = context;
        b = new g0_2(this);
    }

    public void a() {
        if (b.c) {
            a.unregisterReceiver(b);
            b.c = false;
        }
    }
}
