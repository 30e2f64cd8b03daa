// Stand-in for Play Billing's internal logger (com.google.android.gms.internal.play_billing.zzb):
// zzn = info, zzo = warning, zzp = warning with the exception.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zzb {
    public static void zzn(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void zzo(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void zzp(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
