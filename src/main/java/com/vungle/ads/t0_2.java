/*
 * Runnable that dispatches on the mode fixed at construction: mode 0 passes target to s0_2$b.a,
 * and any other value passes it to s0_2$b.f.
 */
package com.vungle.ads;

public final class t0_2 implements Runnable {
    public final int mode;
    public final s0_2 target;

    public t0_2(s0_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        s0_2 target = this.target;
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
