package app.levels;

import android.graphics.Bitmap;

/**
 * Delivers a bitmap together with an int argument.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap, int i);
}
