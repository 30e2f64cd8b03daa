/*
 * Consumes every touch event by returning true, so the view's own touch handling never receives
 * them.
 */
package app.diff.util;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
