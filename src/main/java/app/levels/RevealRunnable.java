/*
 * When run, shows the buy-piece button only if the fragment's current tag still equals "e1.r".
 */
package app.levels;

import android.view.View;

public final class RevealRunnable implements Runnable {

    public final ImageSetsFragment owner;

    public RevealRunnable(ImageSetsFragment frag) {

        owner = frag;
    }

    @Override
    public void run() {
        if ("e1.r".equals(owner.currentTag)) {
            owner.buyPieceAction.setVisibility(View.VISIBLE);
        }
    }
}
