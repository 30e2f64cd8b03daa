/*
 * Animation-finished callback holding the fragment and two indices. onFinished only calls
 * isActive() again, and only when the fragment is active, both indices are equal and the game is
 * over.
 */
package app.diff.util;

public final class VisibilityAction implements com.galnero.diff.CompareImagesFragment.AnimationCallback {
    public final com.galnero.diff.CompareImagesFragment game;
    public final int fromIndex;
    public final int toIndex;

    public VisibilityAction(com.galnero.diff.CompareImagesFragment compareImagesFragment, int i, int i2, boolean isFront) {
        game = compareImagesFragment;
        fromIndex = i;
        toIndex = i2;
    }

    @Override 
    public final void onFinished() {
        if (game.isActive() && fromIndex == toIndex && game.gameOver) {
            game.isActive();
        }
    }
}
