/*
 * Paints a translucent black layer over the whole view and leaves holes where the hint rects lie.
 * The holes come from one even-odd path that holds the full-view rect plus every hint rect.
 */
package com.galnero.diff.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Lies over one picture and dims it, except for the hinted rects (in the picture view's
 * coordinates), which stay clear.
 */
public class HintClearedView extends View {
    private ArrayList<RectF> hintsRects = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public HintClearedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setHintsRects(ArrayList<RectF> rects) {
        // The list is kept by reference and no redraw is requested, so invalidate() must follow
        // for the new rects to show.
        hintsRects = rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Under even-odd fill, a point inside the view rect and one hint is covered twice and
        // stays clear. Where two hints overlap it is covered three times, so that overlap is
        // dimmed again.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (RectF rect : hintsRects) {
            path.addRect(rect, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
