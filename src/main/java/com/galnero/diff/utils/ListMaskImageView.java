package com.galnero.diff.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A level tile's picture. A locked tile is tinted with its row's hue. An open one shows how many
 * of its differences are found (foundCount of diffCount) as a bar along its bottom edge.
 */
public class ListMaskImageView extends AppCompatImageView {

    public int foundCount;
    public int diffCount;
    public boolean locked;
    public float hue;
    private final Paint paint = new Paint();

    public ListMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locked) {
            paint.setColor(Color.HSVToColor(110, new float[]{hue, 0.6f, 0.9f}));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (foundCount > 0 && diffCount > 0) {
            paint.setColor(Color.HSVToColor(220, new float[]{hue, 0.8f, 0.9f}));
            canvas.drawRect(0, getHeight() * 0.94f, getWidth() * Math.min(1f, (float) foundCount / diffCount), getHeight(), paint);
        }
    }
}
