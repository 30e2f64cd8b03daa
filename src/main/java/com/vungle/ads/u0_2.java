/*
 * Runnable that dispatches on its stored mode: mode 0 hands target to s0_2$b.e, and every other
 * value hands it to s0_2$b.c.
 */
package com.vungle.ads;

public final class u0_2 implements Runnable {
    public final int mode;
    public final s0_2 target;

    public u0_2(s0_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        s0_2 target = this.target;
        switch (i) {
            case 0:
                s0_2$b.e(target);
                return;
            default:
                s0_2$b.c(target);
                return;
        }
    }
}
