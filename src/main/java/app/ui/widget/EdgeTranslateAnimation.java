package app.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class EdgeTranslateAnimation extends Animation {
    public float currentX;
    public float targetX;
    public float currentY;
    public float targetY;

    /**
     * fromX and toX are fractions of the parent width. The Y axis is fixed at 0.
     */
    public EdgeTranslateAnimation(float fromX, float toX) {
        this.xType = 0;
        this.toXType = 0;
        this.yType = 0;
        this.toYType = 0;
        this.xValue = 0.0f;
        this.toXValue = 0.0f;
        this.yValue = 0.0f;
        this.toYValue = 0.0f;
        this.xValue = fromX;
        this.toXValue = toX;
        this.yValue = 0.0f;
        this.toYValue = 0.0f;
        // 2 = Animation.RELATIVE_TO_PARENT
        this.xType = 2;
        this.toXType = 2;
        this.yType = 2;
        this.toYType = 2;
    }

    public TranslateProgressListener listener;

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        float x = this.currentX;
        float y = this.currentY;
        if (x != this.targetX) {
            x = (this.targetX - x) * f + x;
        }
        if (y != this.targetY) {
            y = (this.targetY - y) * f + y;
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
        this.currentX = resolveSize(this.xType, this.xValue, width, parentWidth);
        this.targetX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
        this.currentY = resolveSize(this.yType, this.yValue, height, parentHeight);
        this.targetY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
    }
}
