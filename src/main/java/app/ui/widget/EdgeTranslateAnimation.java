/*
 * A translate animation whose start and end x are fractions of the parent's width, reporting each
 * frame's x to a listener. initialize must run before applyTransformation, because it turns the
 * fraction pairs into pixel positions through resolveSize. Each frame then interpolates linearly
 * between those positions. Y stays at 0 because both y values are fixed to 0.
 */
package app.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class EdgeTranslateAnimation extends Animation {
    public float currentX;
    public float targetX;
    public float currentY;
    public float targetY;

    /**
     * Example: fromX 0 and toX 1 with a 400 px wide parent move the view from 0 to 400 px.
     */
    public EdgeTranslateAnimation(float fromX, float toX) {
        this.xValue = fromX;
        this.toXValue = toX;
        this.yValue = 0.0f;
        this.toYValue = 0.0f;
        this.xType = RELATIVE_TO_PARENT;
        this.toXType = RELATIVE_TO_PARENT;
        this.yType = RELATIVE_TO_PARENT;
        this.toYType = RELATIVE_TO_PARENT;
    }

    public TranslateProgressListener listener;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float x = this.currentX;
        float y = this.currentY;
        // currentX is never updated, so every frame interpolates from the same origin; the
        // equality check skips the arithmetic when start and target match.
        if (x != this.targetX) {
            x = (this.targetX - x) * interpolatedTime + x;
        }
        if (y != this.targetY) {
            y = (this.targetY - y) * interpolatedTime + y;
        }
        transformation.getMatrix().setTranslate(x, y);
        if (this.listener != null) {
            this.listener.onProgress(x);
        }
    }

    public int xType;
    public int toXType;

    public int yType;
    public int toYType;
    public float xValue;
    public float toXValue;

    public float yValue;
    public float toYValue;

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The types are all RELATIVE_TO_PARENT, so values scale by parentWidth or parentHeight,
        // not by the view's own size.
        this.currentX = resolveSize(this.xType, this.xValue, width, parentWidth);
        this.targetX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
        this.currentY = resolveSize(this.yType, this.yValue, height, parentHeight);
        this.targetY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
    }
}
