package com.vungle.ads;

/**
 * Runs one of two static helpers of a0_2$a on the target, chosen by the mode passed to the
 * constructor.
 */
public final class x_2 implements Runnable {
    public final int a_5;
    public final a0_2 b;

    public x_2(a0_2 target, int i) {
        this.a_5 = i;
        this.b = target;
    }

    @Override
    public final void run() {
        int i = this.a_5;
        a0_2 target = this.b;
        // Mode 0 runs e(); any other value runs b().
        switch (i) {
            case 0:
                a0_2$a.e(target);
                return;
            default:
                a0_2$a.b(target);
                return;
        }
    }
}
