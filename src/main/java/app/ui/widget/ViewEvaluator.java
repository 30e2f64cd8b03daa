/*
 * One evaluator serves two view types, chosen by type: 0 drives a DiffsImageView's progress, and
 * any other value drives a ShapeOverlayImageView's overlay alpha. Both branches interpolate
 * linearly from start to end and redraw the view. The target must match the type, or the cast
 * throws ClassCastException.
 */
package app.ui.widget;

import android.animation.TypeEvaluator;

import androidx.appcompat.widget.AppCompatImageView;

import com.galnero.diff.utils.DiffsImageView;
import com.galnero.diff.utils.ShapeOverlayImageView;

public final class ViewEvaluator implements TypeEvaluator {

    public ViewEvaluator(AppCompatImageView appCompatImageView, int type) {
        this.type = type;
        this.target = appCompatImageView;
    }

    public final int type;
    public final AppCompatImageView target;

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        switch (this.type) {
            case 0: {
                DiffsImageView view = (DiffsImageView) this.target;
                Number start = (Number) startValue;
                Number end = (Number) endValue;
                float from = start.floatValue();
                float to = end.floatValue();
                // Same formula as DiffsProgressEvaluator, but highlightTarget is not cleared at
                // the end.
                view.progress = ((to - from) * fraction) + from;
                view.invalidate();
                return view.progress;
            }
            default: {
                ShapeOverlayImageView view2 = (ShapeOverlayImageView) this.target;
                Number start = (Number) startValue;
                Number end = (Number) endValue;
                float from = start.floatValue();
                float to = end.floatValue();
                float value = ((to - from) * fraction) + from;
                view2.overlayAlpha = value;
                // The 0 to 1 value is scaled to the drawable's 0 to 255 range; for example, 0.5
                // gives 127 after truncation.
                view2.overlay.setAlpha((int) (255 * value));
                view2.invalidate();
                return view2.overlayAlpha;
            }
        }
    }
}
