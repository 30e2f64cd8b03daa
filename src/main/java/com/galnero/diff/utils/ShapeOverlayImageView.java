package com.galnero.diff.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.HashMap;

/**
 * A journey picture with puzzle pieces drawn over the parts not yet earned. The picture is split
 * into gridSide x gridSide pieces, numbered row by row; the first remainingPieces are uncovered.
 * While animating, animatedPiece is drawn through overlay, whose alpha fades it out. A piece
 * bitmap's core is overlaySize pixels wide and is scaled onto its cell; its tabs reach outside.
 */
public class ShapeOverlayImageView extends AppCompatImageView {

    public int completedCount;
    public int totalCount;
    public boolean armed;
    public float overlaySize;
    public int animatedPiece = -1;
    public int pieceSize;
    public int gridSide;
    public int remainingPieces;
    public String[] pieceKeys;
    public HashMap<String, Bitmap> pieceBitmaps;
    public float overlayAlpha;
    public boolean animating;
    public ValueAnimator animator;
    public final Paint overlay = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();

    public ShapeOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes piece the one that fades, starting fully covered.
     */
    public void setPieceAlpha(int piece) {
        animatedPiece = piece;
        overlayAlpha = 1f;
        overlay.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!armed || pieceKeys == null || pieceBitmaps == null || gridSide <= 0 || overlaySize <= 0) {
            return;
        }
        float cellWidth = (float) getWidth() / gridSide;
        float cellHeight = (float) getHeight() / gridSide;
        for (int i = 0; i < pieceKeys.length; i++) {
            boolean fading = animating && i == animatedPiece;
            Bitmap piece = pieceBitmaps.get(pieceKeys[i]);
            if (piece == null || (i < remainingPieces && !fading)) {
                continue;
            }
            float centerX = (i % gridSide + 0.5f) * cellWidth;
            float centerY = (i / gridSide + 0.5f) * cellHeight;
            float halfWidth = piece.getWidth() * cellWidth / overlaySize / 2f;
            float halfHeight = piece.getHeight() * cellHeight / overlaySize / 2f;
            target.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
            canvas.drawBitmap(piece, null, target, fading ? overlay : null);
        }
    }
}
