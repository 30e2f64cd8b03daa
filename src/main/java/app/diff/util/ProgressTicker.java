/*
 * Each run reports elapsed time as a share of 6000 ms to the shared ProgressController, then
 * advances its elapsed counter by 1000 ms.
 */
package app.diff.util;

import android.os.Handler;

// Ticks once per second and reports progress until the controller is paused or stopped
public final class ProgressTicker implements Runnable {
    public final ProgressController progress;

    public ProgressTicker(ProgressController progress) {
        this.progress = progress;
    }
    
    @Override
    public final void run() {
        ProgressController progress_controller = this.progress;
        if (!progress_controller.paused && !progress_controller.stopped) {
            new Handler().postDelayed(new ProgressTicker(progress_controller), 1000);
        }
        // Example: elapsed 3000 gives 3000/6000 = 0.5, reported as 50. A paused controller reports
        // 100 and schedules no further tick.
        float f = !progress_controller.paused ? (((float) progress_controller.elapsed) / 6000) : 1;
        progress_controller.updateProgress((int) (f*100));
        progress_controller.elapsed += 1000;
    }
}
