/*
 * Zoom-out callback that shows a hint on the compare screen. With several hint indices it draws
 * shrunken diff rectangles on the HintClearedView for viewIndex, and with one it computes a square
 * around that diff. It then may play the hint sound, marks animations stopped and unregisters
 * itself from the DiffsImageView. Once the fragment's shared hintCounter reaches 2, it also
 * animates a highlight on every diff image and posts HintAnimDone 400 ms later.
 */
package app.diff.util;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.ui.widget.ViewEvaluator;

import com.facebook.appevents.SoundEffect;
import com.galnero.diff.utils.DiffsImageView;
import com.galnero.diff.utils.HintClearedView;
import com.gamma.find.diff.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class HintHighlightCallback implements DiffsImageView.OnZoomOutListener {
    public final com.galnero.diff.CompareImagesFragment game;
    public final DiffsImageView diffsView;
    public final ArrayList hints;
    public final int hintCount;
    public final int viewIndex;
    public final boolean animate;

    public HintHighlightCallback(com.galnero.diff.CompareImagesFragment compareImagesFragment, DiffsImageView diffsImageView, ArrayList arrayList, int i, int i2, boolean z) {
        game = compareImagesFragment;
        diffsView = diffsImageView;
        hints = arrayList;
        hintCount = i;
        viewIndex = i2;
        animate = z;
    }

    @Override
    public final void applyHint() {
        if (!game.isActive() || diffsView == null) {
            return;
        }
        // The counter rises before the hints are checked, so a call with a null or empty list
        // still counts, though it leaves the zoom listener registered.
        game.hintCounter = game.hintCounter + 1;
        if (hints != null && hints.size() > 0) {
            if (hintCount > 1) {
                ArrayList<RectF> newHintRects = new ArrayList<RectF>();
                Iterator hintIter = hints.iterator();
                while (true) {
                    if (!(hintIter.hasNext())) {
                        break;
                    }
                    Integer hintIndex = (Integer) hintIter.next();
                    // Indices outside diffs are skipped rather than failing.
                    if (hintIndex < diffsView.diffs.size() && hintIndex >= 0) {
                        float pad = game.getContext().getResources().getDimension(R.dimen.extra_diff_pad);
                        RectF diffRect = diffsView.getDiffRect(pad, hintIndex);
                        // Each side moves in by 10% of the size, keeping the middle 80%: a rect
                        // (0,0,100,50) becomes (10,5,90,45).
                        newHintRects.add(new RectF(
                            diffRect.left + diffRect.width() * 0.1f,
                            diffRect.top + diffRect.height() * 0.1f,
                            diffRect.right - diffRect.width() * 0.1f,
                            diffRect.bottom - diffRect.height() * 0.1f
                        ));
                        continue;
                    }
                    continue;
                }
                if (game.hintClearedViews != null) {
                    HintClearedView hcv = game.hintClearedViews[viewIndex];
                    if (hcv != null) {
                        hcv.setHintsRects(newHintRects);
                        game.hintClearedViews[viewIndex].invalidate();
                    }
                }
            } else if (hints.get(0) != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) game.imagesContainer.getLayoutParams();
                int hintIndex = ((Integer) hints.get(0)).intValue();
                float pad = game.getContext().getResources().getDimension(R.dimen.extra_diff_pad);
                RectF diffRect = diffsView.getDiffRect(pad, hintIndex);
                int imgW = game.diffImages[viewIndex].getMeasuredWidth();
                int imgH = game.diffImages[viewIndex].getMeasuredHeight();
                // Landscape multiplies the diff size by 20 before clamping to the image size minus
                // 10 px, and the smaller side then sets a square about the diff's center. Portrait
                // with a 30x20 diff gives side 20. Landscape with a 30x20 diff in a 500x300 image
                // turns 600x400 into 490x290, giving side 290.
                int zoomFactor = game.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 20 : 1;
                float zoomW = diffRect.width() * zoomFactor;
                float zoomH = diffRect.height() * (game.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 20 : 1);
                if (zoomW > imgW) { zoomW = imgW - 10; }
                if (zoomH > imgH) { zoomH = imgH - 10; }
                float side = Math.min(zoomW, zoomH);
                float cx = diffRect.centerX();
                float cy = diffRect.centerY();
                diffRect.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
                float dx = diffRect.centerX() - layoutParams.leftMargin;
                float dy = diffRect.centerY();
                float rw2 = diffRect.width();
                float rh2 = diffRect.height();
                game.isActive();
            }
            // Without animation (a hint that was not bought), the hint sound plays at once.
            if (!animate && game.getGameHost() != null) {
                SoundManager ctrl = game.getGameHost().getSoundManager();
                SoundEffect cb = ctrl.hintSound;
                if (cb != null) {
                    ctrl.play(cb);
                }
            }
            game.animationsStopped = true;
            // Clearing the listener makes this callback fire only once per registration.
            diffsView.setOnZoomOutListener(null);
            // Below 2 the method ends after the sound and flag updates, with no highlight.
            if (game.hintCounter < 2) {
                return;
            }
            for (int i = 0; i < game.diffImages.length; i++) {
                DiffsImageView dv = game.diffImages[i];
                dv.highlightTarget = hints;
                dv.progress = 0.0f;
                // Each image animates progress from 0 to 1 over 300 ms toward the same hint list,
                // and the 400 ms delay below lets HintAnimDone run after these finish.
                dv.highlightAnimator = ValueAnimator.ofObject(new ViewEvaluator(dv, 0), 0, 1);
                dv.highlightAnimator.setDuration(300L);
                dv.highlightAnimator.start();
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            new Handler().postDelayed(
                new com.galnero.diff.CompareImagesFragment.HintAnimDone(game, hints),
                400L
            );
        }
    }
}
