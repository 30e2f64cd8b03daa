/*
 * An animator evaluator that linearly interpolates the view's progress on each frame, redraws the
 * view and hands the new value back to the animator.
 */
package app.ui.widget;

import android.animation.TypeEvaluator;

import com.galnero.diff.utils.DiffsImageView;

public final class DiffsProgressEvaluator implements TypeEvaluator {

    public DiffsProgressEvaluator(DiffsImageView diffsImageView) {
        this.view = diffsImageView;
    }

    public final DiffsImageView view;

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Number start = (Number) startValue;
        Number end = (Number) endValue;
        float from = start.floatValue();
        float to = end.floatValue();
        // For example, going from 0 to 100 at fraction 0.5 sets progress to 50.
        view.progress = ((to - from) * fraction) + from;
        view.invalidate();
        // highlightTarget is cleared only once the animation reaches its end.
        if (fraction >= 0.9999f) {
            view.highlightTarget = null;
        }
        return view.progress;
    }
}
