package app.levels;

import android.graphics.Bitmap;

/**
 * Delivers a bitmap together with the sample size it was decoded at.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap, int sampleSize);
}
