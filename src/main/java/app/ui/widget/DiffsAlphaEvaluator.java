/*
 * An animator evaluator that writes each linearly interpolated value into the view's fadeAlpha,
 * redraws it and returns that value. For example, going from 0 to 1 at fraction 0.25 sets
 * fadeAlpha to 0.25.
 */
package app.ui.widget;

import android.animation.TypeEvaluator;

import com.galnero.diff.utils.DiffsImageView;

public final class DiffsAlphaEvaluator implements TypeEvaluator {

    public DiffsAlphaEvaluator(DiffsImageView diffsImageView) {
        this.view = diffsImageView;
    }

    public final DiffsImageView view;

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Number start = (Number) startValue;
        Number end = (Number) endValue;
        float from = start.floatValue();
        float to = end.floatValue();
        view.fadeAlpha = ((to - from) * fraction) + from;
        view.invalidate();
        return view.fadeAlpha;
    }
}
