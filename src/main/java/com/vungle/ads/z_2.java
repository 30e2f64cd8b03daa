/*
 * Runnable that dispatches on the mode fixed at construction: mode 0 passes target to a0_2$a.d,
 * and any other value passes it to a0_2$a.c.
 */
package com.vungle.ads;

public final class z_2 implements Runnable {
    public final int mode;
    public final a0_2 target;

    public z_2(a0_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        a0_2 target = this.target;
        switch (i) {
            case 0:
                a0_2$a.d(target);
                return;
            default:
                a0_2$a.c(target);
                return;
        }
    }
}
