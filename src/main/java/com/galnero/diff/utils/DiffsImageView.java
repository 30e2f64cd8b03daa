package com.galnero.diff.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.widget.SavedRect;
import app.ui.widget.ViewEvaluator;

import java.util.ArrayList;

/**
 * One picture of a level, fitted by its scale type, with a zoom/pan matrix on top. The matrix
 * works in drawable coordinates, so two views fed the same touches show the same part of their
 * pictures. The spots (diffs) are in the level's image pixels; sampleSize is the sample size the
 * picture was decoded with. Found spots are circled, hinted ones highlighted.
 */
public class DiffsImageView extends AppCompatImageView {
    public static final float MAX_ZOOM = 4f;
    public static final float ZOOM_STEP = 2f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public interface OnZoomOutListener {
        void applyHint();
    }

    public enum TouchState {
        NONE, DRAG, ZOOM, FLING
    }

    public ArrayList<SavedRect> diffs = new ArrayList<>();
    public int sampleSize = 1;
    public ValueAnimator highlightAnimator;
    /** Indices of the hinted spots, or null. */
    public ArrayList<Integer> highlightTarget;
    public float progress = 1f;
    public float fadeAlpha = 1f;
    public float zoom = 1f;
    public final Matrix matrix = new Matrix();
    public final float[] matrixValues = new float[9];
    public ZoomRunnable zoomRunnable;
    private boolean zoomEnabled = true;
    private TouchState state = TouchState.NONE;
    private float lastSpan;
    private OnTouchImageViewListener touchListener;
    private OnZoomOutListener zoomOutListener;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiffsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
        errorPaint.setStyle(Paint.Style.STROKE);
        errorPaint.setStrokeWidth(stroke);
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setStrokeWidth(stroke);
        hintPaint.setColor(Color.YELLOW);
        setupErrorPaints(0);
    }

    /** Spot circles: 0 normal (green), 1 special (gold), 2 journey (blue). */
    public void setupErrorPaints(int type) {
        errorPaint.setColor(type == 1 ? 0xFFFFC107 : type == 2 ? 0xFF2196F3 : 0xFF4CAF50);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void setOnZoomOutListener(OnZoomOutListener listener) {
        zoomOutListener = listener;
    }

    public TouchState getState() {
        return state;
    }

    public void setState(TouchState state) {
        this.state = state;
    }

    /** A new picture starts unzoomed. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) {
            matrix.reset();
            zoom = 1f;
        }
    }

    /**
     * Pinch zooms (while zoom is enabled), one finger drags a zoomed picture. The event is in
     * view's coordinates; x, y is where the finger was at the last event.
     */
    public boolean handleTouch(View view, MotionEvent event, float x, float y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = TouchState.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (zoomEnabled) {
                    state = TouchState.ZOOM;
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == TouchState.ZOOM && event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * span / lastSpan));
                        applyZoom();
                        moved();
                    }
                    lastSpan = span;
                } else if (state == TouchState.DRAG && zoom > 1f) {
                    // The finger moves in view pixels; the matrix works in drawable pixels.
                    getImageMatrix().getValues(matrixValues);
                    float scale = matrixValues[Matrix.MSCALE_X] > 0 ? matrixValues[Matrix.MSCALE_X] : 1f;
                    matrix.postTranslate((event.getX() - x) / scale, (event.getY() - y) / scale);
                    clamp();
                    invalidate();
                    moved();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = TouchState.NONE;
                break;
        }
        return true;
    }

    /** Sets the matrix to the zoom field, keeping the middle of the picture in place. */
    public void applyZoom() {
        Drawable drawable = getDrawable();
        matrix.getValues(matrixValues);
        float scale = zoom / matrixValues[Matrix.MSCALE_X];
        if (drawable != null) {
            matrix.postScale(scale, scale, drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
        } else {
            matrix.postScale(scale, scale);
        }
        clamp();
        invalidate();
    }

    /** Back to the whole picture, then the zoom-out listener (a pending hint) runs. */
    public void zoomOut() {
        if (zoomRunnable != null && zoomRunnable.animator != null) {
            zoomRunnable.animator.cancel();
        }
        zoomRunnable = null;
        state = TouchState.NONE;
        matrix.reset();
        zoom = 1f;
        invalidate();
        if (zoomOutListener != null) {
            zoomOutListener.applyHint();
        }
    }

    /** Spot index in drawable pixels, before zoom. */
    public RectF getDifferenceRect(int index) {
        RectF rect = diffs.get(index).rect;
        return new RectF(rect.left / sampleSize, rect.top / sampleSize, rect.right / sampleSize, rect.bottom / sampleSize);
    }

    /** Spot index in this view's coordinates as it is shown now, grown by pad on every side. */
    public RectF getDiffRect(float pad, int index) {
        RectF rect = getDifferenceRect(index);
        matrix.mapRect(rect);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        rect.inset(-pad, -pad);
        return rect;
    }

    /** Runs the hint highlight again from the start, if a hint is shown. */
    public void restartHighlight() {
        if (highlightTarget != null) {
            if (highlightAnimator != null) {
                highlightAnimator.cancel();
            }
            highlightAnimator = ValueAnimator.ofObject(new ViewEvaluator(this, 0), 0, 1);
            highlightAnimator.setDuration(300L);
            highlightAnimator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.save();
        canvas.clipRect(shown);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.clipRect(shown);
        for (int i = 0; i < diffs.size(); i++) {
            if (diffs.get(i).flags == 1) {
                RectF rect = getDiffRect(0, i);
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2f, errorPaint);
            }
        }
        if (highlightTarget != null) {
            // The highlight closes in on the spot as progress goes from 0 to 1.
            hintPaint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, progress * fadeAlpha))));
            for (Integer index : highlightTarget) {
                if (index != null && index >= 0 && index < diffs.size()) {
                    RectF rect = getDiffRect(0, index);
                    float radius = Math.max(rect.width(), rect.height()) / 2f;
                    canvas.drawCircle(rect.centerX(), rect.centerY(), radius * (2f - progress), hintPaint);
                }
            }
        }
        canvas.restore();
    }

    /** Keeps the zoomed picture covering its place: no empty border can be dragged in. */
    private void clamp() {
        Drawable drawable = getDrawable();
        matrix.getValues(matrixValues);
        zoom = matrixValues[Matrix.MSCALE_X];
        if (drawable != null) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            matrixValues[Matrix.MTRANS_X] = Math.min(0f, Math.max(width * (1f - zoom), matrixValues[Matrix.MTRANS_X]));
            matrixValues[Matrix.MTRANS_Y] = Math.min(0f, Math.max(height * (1f - zoom), matrixValues[Matrix.MTRANS_Y]));
            matrix.setValues(matrixValues);
        }
    }

    private void moved() {
        if (touchListener != null) {
            touchListener.onMove();
        }
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Zooms in to ZOOM_STEP with a spot in the middle of the picture. x, y is the translation that
     * puts the spot's centre at the origin at the current zoom (minus the centre times the zoom).
     */
    public final class ZoomRunnable implements Runnable {
        public final float x;
        public final float y;
        public ValueAnimator animator;

        public ZoomRunnable(int index, float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            Drawable drawable = getDrawable();
            // A zoom that was replaced or cancelled (zoomOut) before it ran does nothing.
            if (drawable == null || zoomRunnable != this) {
                return;
            }
            matrix.getValues(matrixValues);
            final float startZoom = matrixValues[Matrix.MSCALE_X];
            final float startX = matrixValues[Matrix.MTRANS_X];
            final float startY = matrixValues[Matrix.MTRANS_Y];
            final float endZoom = Math.max(startZoom, ZOOM_STEP);
            final float width = drawable.getIntrinsicWidth();
            final float height = drawable.getIntrinsicHeight();
            final float endX = Math.min(0f, Math.max(width * (1f - endZoom), width / 2f + x * endZoom / startZoom));
            final float endY = Math.min(0f, Math.max(height * (1f - endZoom), height / 2f + y * endZoom / startZoom));
            state = TouchState.ZOOM;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    zoom = startZoom + (endZoom - startZoom) * f;
                    matrix.setScale(zoom, zoom);
                    matrix.postTranslate(startX + (endX - startX) * f, startY + (endY - startY) * f);
                    invalidate();
                    moved();
                    if (f >= 1f) {
                        state = TouchState.NONE;
                    }
                }
            });
            animator.start();
        }
    }
}
