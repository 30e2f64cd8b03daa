package com.vungle.ads;

/**
 * Runs one of two static helpers of s0_2$b on the target, chosen by the mode passed to the
 * constructor.
 */
public final class t0_2 implements Runnable {
    public final int a;
    public final s0_2 b_5;

    public t0_2(s0_2 target, int i) {
        this.a = i;
        this.b_5 = target;
    }

    @Override
    public final void run() {
        int i = this.a;
        s0_2 target = this.b_5;
        // Mode 0 runs a(); any other value runs f().
        switch (i) {
            case 0:
                s0_2$b.a(target);
                return;
            default:
                s0_2$b.f(target);
                return;
        }
    }
}
