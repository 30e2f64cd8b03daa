/*
 * Mode 0 advances the fragment's tutorial by showing its step. Any other mode redraws the first
 * diff image and, once the game is over, mirrors its drawable into the preview image.
 */
package app.diff.util;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.utils.DiffsImageView;

/**
 * Runs one of two UI updates on the fragment, selected by mode
 */
public final class ViewUpdateTask implements Runnable {
    public final int mode;
    public final CompareImagesFragment target;

    public ViewUpdateTask(int what, CompareImagesFragment target) {
        this.mode = what;
        this.target = target;
    }
    
    @Override
    public final void run() {
        int mode = this.mode;
        CompareImagesFragment target = this.target;
        switch (mode) {
            case 0:
                target.tutorialController.showStep(target);
                break;
            // Every nonzero mode lands here; when diffImages[0] is null, nothing is redrawn or
            // copied.
            default:
                DiffsImageView diffsImageView = target.diffImages[0];
                if (diffsImageView != null) {
                    diffsImageView.invalidate();
                    // copy the redrawn image into the preview
                    if (target.gameOver && target.diffImages[0].getDrawable() != null) {
                        target.previewImage.setImageDrawable(target.diffImages[0].getDrawable());
                    }
                }
                break;
        }
    }
}
