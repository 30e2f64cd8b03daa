package app.diff.util;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.services.RemoteConfig;

import com.facebook.appevents.SoundEffect;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * rows is a list of LinkedLists of views. Each row is faded in, and the rating dialog or a popup may
 * be shown first.
 */
public final class LevelAnimationRunnable implements Runnable {
    public final CompareImagesFragment fragment;
    public final List rows;
    public final boolean win;
    public final boolean showRating;

    public LevelAnimationRunnable(CompareImagesFragment fragment, List rows, boolean win, boolean showRating) {
        this.fragment = fragment;
        this.rows = rows;
        this.win = win;
        this.showRating = showRating;
    }

    @Override
    public final void run() {
        boolean showRating = this.showRating;
        CompareImagesFragment fragment = this.fragment;
        // Does nothing once the fragment is no longer active.
        if (fragment.isActive()) {
            List rows = this.rows;
            int rowCount = rows.size();
            boolean win = this.win;
            // On a win, the star sound at index 1 plays when present. The length check
            // keeps a shorter array from throwing.
            if (win && fragment.getGameHost() != null && fragment.getGameHost().getSoundManager() != null) {
                SoundManager ctl = fragment.getGameHost().getSoundManager();
                SoundEffect[] arr = ctl.starSounds;
                if (arr != null && 1 < arr.length) {
                    SoundEffect callback = arr[1];
                    if (callback != null) {
                        ctl.play(callback);
                    }
                }
            }

            fragment.ratingPending = showRating;
            boolean showDialog;
            showDialog = showRating || fragment.hasPendingReward();
            RemoteConfig config = RemoteConfig.instance;
            boolean popupDelay = false;
            // A missing config or key throws here, which is caught and leaves the delay off.
            try {
                popupDelay = config.config.getBoolean("next_level_popup_delay");
            } catch (Throwable th) {
            }

            // Rows fade in here unless a win, a pending dialog and the config delay all hold
            // together.
            if (!win || !showDialog || !popupDelay) {
                if (showDialog) {
                    fragment.awaitingRateCheck = false;
                    fragment.ratingPending = false;

                    // With showRating set, the listener shows the rating dialog, or the popup when
                    // there is no listener. A pending reward alone shows the popup.
                    if (showRating) {
                        CompareImagesFragment.GameListener gl = fragment.gameListener;
                        if (gl != null) {
                            gl.showRatingDialog();
                        } else {
                            fragment.showRewardPopup();
                        }
                    } else {
                        fragment.showRewardPopup();
                    }
                }
                // rowNumber is 1-based and is passed with the row count, so VisibilityAction can
                // tell which row is last.
                int i = 0;
                int rowNumber = 0;

                for (Iterator rowIterator = rows.iterator(); rowIterator.hasNext(); i += 1) {
                    LinkedList row = (LinkedList) rowIterator.next();
                    // each row starts 220 ms after the previous one; the first is shown at once
                    int delay = i * 220;
                    // Only the first row is set visible before its fade. For example, the third
                    // row starts at 440 ms.
                    if (delay <= 0) {
                        Iterator visibleIterator = row.iterator();
                        while (visibleIterator.hasNext()) {
                            View detail = (View) visibleIterator.next();
                            detail.setVisibility(View.VISIBLE);
                        }
                    }
                    rowNumber++;

                    Iterator viewIterator = row.iterator();
                    while (viewIterator.hasNext()) {
                        View detail = (View) viewIterator.next();
                        fragment.fadeView(detail, delay, 400, 0.0F, 1.0F, new VisibilityAction(fragment, rowNumber, rowCount, win));
                    }
                }
            } else {
                // The last row is skipped here. Every other row fades in after 220 ms, and
                // LevelStepAction receives the column, the row index and showRating.
                for (int k = 0; k < rows.size() - 1; k++) {
                    LinkedList row = (LinkedList) rows.get(k);
                    Iterator it = row.iterator();
                    int l = 0; // column counter
                    while (it.hasNext()) {
                        View view = (View) it.next();
                        // Clears any running animation on the view before the new fade starts.
                        view.clearAnimation();

                        fragment.fadeView(view, 220, 400,
                                0.0F, 1.0F, new LevelStepAction(fragment, l, rows, k, showRating));
                        l++;
                    }
                }
            }
        }
    }
}
