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
    public final CompareImagesFragment activity;
    public final List rows;
    public final boolean animate;
    public final boolean flag;

    public LevelAnimationRunnable(CompareImagesFragment a1, List b, boolean c, boolean d) {
        this.activity = a1;
        this.rows = b;
        this.animate = c;
        this.flag = d;
    }

    @Override
    public final void run() {
        boolean reward_flag = this.flag;
        CompareImagesFragment fragment = this.activity;
        // Does nothing once the fragment is no longer active.
        if (fragment.isActive()) {
            List rows_words = this.rows;
            int size_in_words = rows_words.size();
            boolean time_flag = this.animate;
            // With animate set, the star sound at index 1 plays when present. The length check
            // keeps a shorter array from throwing.
            if (time_flag && fragment.getGameHost() != null && fragment.getGameHost().getGameController() != null) {
                GameController ctl = fragment.getGameHost().getGameController();
                SoundEffect[] arr = ctl.starSounds;
                if (arr != null && 1 < arr.length) {
                    SoundEffect callback = arr[1];
                    if (callback != null) {
                        ctl.play(callback);
                    }
                }
            }

            fragment.ratingPending = reward_flag;
            boolean rewards_flag;
            rewards_flag = reward_flag || fragment.hasPendingReward();
            RemoteConfig remote_config = RemoteConfig.instance;
            boolean reward_timer = false;
            // A missing config or key throws here, which is caught and leaves the delay off.
            try {
                reward_timer = remote_config.config.getBoolean("next_level_popup_delay");
            } catch (Throwable th) {
            }

            // Rows fade in here unless animate, a pending reward and the config delay all hold
            // together.
            if (!time_flag || !rewards_flag || !reward_timer) {
                if (rewards_flag) {
                    fragment.awaitingRateCheck = false;
                    fragment.ratingPending = false;

                    // With the flag set, the listener shows the rating dialog, or the popup when
                    // there is no listener. A pending reward alone shows the popup.
                    if (reward_flag) {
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
                // row_number is 1-based and is passed with the row count, so VisibilityAction can
                // tell which row is last.
                int i = 0;
                int row_number = 0;

                for (Iterator it$rows = rows_words.iterator(); it$rows.hasNext(); i += 1) {
                    LinkedList word$row = (LinkedList) it$rows.next();
                    // each row starts 220 ms after the previous one; the first is shown at once
                    int j$animation_speed = i * 220;
                    // Only the first row is set visible before its fade. For example, the third
                    // row starts at 440 ms.
                    if (j$animation_speed <= 0) {
                        Iterator it$visible = word$row.iterator();
                        while (it$visible.hasNext()) {
                            View detail = (View) it$visible.next();
                            detail.setVisibility(View.VISIBLE);
                        }
                    }
                    row_number++;

                    Iterator it$word$row = word$row.iterator();
                    while (it$word$row.hasNext()) {
                        View detail = (View) it$word$row.next();
                        fragment.fadeView(detail, j$animation_speed, 400, 0.0F, 1.0F, new VisibilityAction(fragment, row_number, size_in_words, time_flag));
                    }
                }
            } else {
                // The last row is skipped here. Every other row fades in after 220 ms, and
                // LevelStepAction receives the column, the row index and the flag.
                for (int k = 0; k < rows_words.size() - 1; k++) {
                    LinkedList row = (LinkedList) rows_words.get(k);
                    Iterator it = row.iterator();
                    int l = 0; // column counter
                    while (it.hasNext()) {
                        View view = (View) it.next();
                        // Clears any running animation on the view before the new fade starts.
                        view.clearAnimation();

                        fragment.fadeView(view, 220, 400,
                                0.0F, 1.0F, new LevelStepAction(fragment, l, rows_words, k, reward_flag));
                        l++;
                    }
                }
            }
        }
    }
}
