package com.vungle.ads;

/**
 * Runs one of two static helpers of q_2$a on the target, chosen by the mode passed to the
 * constructor.
 */
public final class p_2 implements Runnable {
    public final int a_5;
    public final q_2 b;

    public p_2(q_2 target, int i) {
        this.a_5 = i;
        this.b = target;
    }

    @Override
    public final void run() {
        int i = this.a_5;
        q_2 target = this.b;
        // Mode 0 runs e(); any other value runs c().
        switch (i) {
            case 0:
                q_2$a.e(target);
                return;
            default:
                q_2$a.c(target);
                return;
        }
    }
}
