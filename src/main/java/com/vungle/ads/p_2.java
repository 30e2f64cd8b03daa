/*
 * Runnable that dispatches on its stored mode: mode 0 hands target to q_2$a.e, and every other
 * value hands it to q_2$a.c.
 */
package com.vungle.ads;

public final class p_2 implements Runnable {
    public final int mode;
    public final q_2 target;

    public p_2(q_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        q_2 target = this.target;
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
