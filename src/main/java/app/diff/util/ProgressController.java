package app.diff.util;

import android.widget.ProgressBar;

/**
 * The splash's progress bar, moved on by ProgressTicker until the splash pauses (full) or stops it.
 */
public final class ProgressController {
    public final ProgressBar progressBar;
    public boolean paused;
    public boolean stopped;
    public int elapsed;

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void updateProgress(int percent) {
        progressBar.setProgress(Math.min(100, percent));
    }
}
