package com.galnero.diff.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import app.ui.widget.BitmapLoader;

/**
 * Shows one puzzle piece of a journey picture: the picture's cell for that piece, enlarged to the
 * view and cut to the piece's shape. Without shapes it shows the picture as a plain ImageView.
 */
public class ShapeCropImageView extends AppCompatImageView {

    public Bitmap[] bitmaps;
    private int columns, rows, pieceIndex;
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ShapeCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Loads the shape of each edge code (see PatternTable) from the assets; the piece is cell
     * pieceIndex, counted row by row, of a columns x rows grid.
     */
    public void setShapes(String[] keys, int columns, int rows, int pieceIndex) {
        bitmaps = new Bitmap[keys.length];
        for (int i = 0; i < keys.length; i++) {
            PatternTable.PieceEntry entry = PatternTable.rotationMap.get(keys[i]);
            try {
                InputStream stream = getContext().getAssets().open("puzzlepieces/piece_" + entry.pattern + ".png");
                bitmaps[i] = BitmapLoader.decodeBitmap(stream, 1, entry.rotation);
                stream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        this.columns = columns;
        this.rows = rows;
        this.pieceIndex = pieceIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable picture = getDrawable();
        if (bitmaps == null || bitmaps.length == 0 || picture == null || columns <= 0 || rows <= 0) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth(), height = getHeight();
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.save();
        canvas.scale(columns, rows);
        canvas.translate(-(pieceIndex % columns) * width / (float) columns, -(pieceIndex / columns) * height / (float) rows);
        Rect bounds = picture.copyBounds();
        picture.setBounds(0, 0, width, height);
        picture.draw(canvas);
        picture.setBounds(bounds);
        canvas.restore();
        for (Bitmap shape : bitmaps) {
            canvas.drawBitmap(shape, null, new RectF(0, 0, width, height), maskPaint);
        }
        canvas.restoreToCount(layer);
    }
}
