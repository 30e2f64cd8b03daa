// Stand-in for Play Billing's internal immutable list (com.google.android.gms.internal.play_billing.zzu):
// zzl() = the empty list passed with a failed purchases query.
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

public final class zzu {
    public static <E> List<E> zzl() {
        return Collections.emptyList();
    }
}
