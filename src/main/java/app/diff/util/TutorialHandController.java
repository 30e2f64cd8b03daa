/*
 * Drives the tutorial's pointing hands over the compared images through numbered steps held in
 * step, where any negative value means the tutorial is over. nextStep hides both hands, cancels
 * their animations, advances step, and then either calls showStep for the new stage or ends the
 * tutorial and restores the game UI. showStep acts once per step, guarded by running, which only
 * nextStep clears. The step-3 hand loops through HandLoopListener and HandReverseListener, which
 * read moveAnimation and returnAnimation when an animation ends.
 */
package app.diff.util;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.DiffsImageView;
import com.gamma.find.diff.R;

public final class TutorialHandController {
    /**
     * One flag per hand, both reset to false on every nextStep.
     */
    public final boolean[] finished;
    public final ImageView[] handViews;
    public int hintStep;
    /**
     * moveAnimation and returnAnimation are the single-hand pair for step 3, read by the loop
     * listeners.
     */
    public TranslateAnimation moveAnimation;
    /**
     * Per-hand pairs built by animateHands, indexed like handViews.
     */
    public final TranslateAnimation[] moveAnimations;
    /**
     * Set once showStep starts the current step; blocks repeats until nextStep resets it.
     */
    public boolean running;
    public TranslateAnimation returnAnimation;
    public final TranslateAnimation[] returnAnimations;
    /**
     * Holds the last runnable posted by step 1; the runnable rechecks step before acting.
     */
    public Runnable delayedTask;
    /**
     * The current stage: showStep handles 0 to 3, and -1 marks the end.
     */
    public int step;

    /**
     * Starting at step 0 turns zoom off on every given image; showStep turns it back on in steps 1
     * and 3, and nextStep does so when the tutorial ends.
     */
    public TutorialHandController(DiffsImageView[] diffsImageViewArr, View view, int i) {
        TranslateAnimation[] translateAnimationArr = {null, null};
        this.returnAnimations = translateAnimationArr;
        TranslateAnimation[] translateAnimationArr2 = {null, null};
        this.moveAnimations = translateAnimationArr2;
        this.returnAnimation = null;
        this.moveAnimation = null;
        this.finished = new boolean[]{false, false};
        this.delayedTask = null;
        this.hintStep = 0;
        this.running = false;
        this.step = i;
        // The hands are index-matched with the images and with both animation arrays, and there
        // are two of them.
        ImageView[] imageViewArr = {(ImageView) view.findViewById(R.id.tutorial_hand_1), (ImageView) view.findViewById(R.id.tutorial_hand_2)};
        this.handViews = imageViewArr;
        if (i == 0) {
            for (DiffsImageView diffsImageView : diffsImageViewArr) {
                diffsImageView.setZoomEnabled(false);
            }
        }
    }

    public final boolean isInProgress() {
        // Any step of 0 or more counts as in progress, so the -1 set by nextStep stops the step-3
        // loop.
        return this.step >= 0;
    }

    public final void animateHands(Resources resources, float[] fArr, float[] fArr2) {
        // The bob height is 30dp expressed as a fraction of each hand's height, as
        // RELATIVE_TO_SELF needs. At density 2 this is 60px, and a hand 120px tall gives 0.5, half
        // its height.
        float applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
        for (int i = 0; i < 2; i++) {
            ImageView[] imageViewArr = this.handViews;
            float measuredHeight2 = applyDimension / imageViewArr[i].getMeasuredHeight();
            // fArr[i] is the hand's horizontal centre, so half its width is subtracted; fArr2[i]
            // is used directly as the top.
            int iMeasuredWidth = (int) fArr[i];
            ImageView imageView = this.handViews[i];
            int measuredWidth = iMeasuredWidth - (imageView.getMeasuredWidth() / 2);
            int i2 = (int) fArr2[i];
            imageViewArr[i].setVisibility(View.VISIBLE);
            this.handViews[i].setX(measuredWidth);
            this.handViews[i].setY(i2);
            this.handViews[i].clearAnimation();
            // Running animations are cancelled before new ones replace them in the arrays.
            TranslateAnimation[] translateAnimationArr = this.returnAnimations;
            if (translateAnimationArr[i] != null) {
                translateAnimationArr[i].cancel();
            }
            TranslateAnimation[] translateAnimationArr2 = this.moveAnimations;
            if (translateAnimationArr2[i] != null) {
                translateAnimationArr2[i].cancel();
            }
            float f = -measuredHeight2;
            // The move animation drops the hand from -fraction to 0 in 400 ms; the return
            // animation lifts it from 0 to -fraction over 1000 ms. Both keep their end position.
            translateAnimationArr2[i] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimationArr2[i].setDuration(400L);
            translateAnimationArr2[i].setFillAfter(true);
            translateAnimationArr2[i].setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimationArr[i] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, f);
            translateAnimationArr[i].setDuration(1000L);
            translateAnimationArr[i].setFillAfter(true);
            translateAnimationArr[i].setInterpolator(new AccelerateDecelerateInterpolator());
            // Each listener is given the hand index i.
            translateAnimationArr[i].setAnimationListener(new TutorialHintListener(this, i));
            translateAnimationArr2[i].setAnimationListener(new StartAnimationListener(this, i));
            // The upward return animation runs first.
            this.handViews[i].startAnimation(translateAnimationArr[i]);
        }
    }

    /**
     * z comes from the caller; step 1's runnable passes tutorialFirstPlay.
     */
    public final void nextStep(CompareImagesFragment compareImagesFragment, boolean z) {
        this.running = false;
        int i = 0;
        while (true) {
            ImageView[] imageViewArr = this.handViews;
            if (i >= imageViewArr.length) {
                break;
            }
            View view = imageViewArr[i];
            if (view != null) {
                view.clearAnimation();
                this.handViews[i].setVisibility(View.GONE);
            }
            TranslateAnimation[] translateAnimationArr = this.returnAnimations;
            if (translateAnimationArr[i] != null) {
                translateAnimationArr[i].cancel();
            }
            TranslateAnimation[] translateAnimationArr2 = this.moveAnimations;
            if (translateAnimationArr2[i] != null) {
                translateAnimationArr2[i].cancel();
            }
            // The shared step-3 pair is cancelled on each pass but kept in its fields; only the
            // per-hand arrays are set to null.
            TranslateAnimation translateAnimation = this.returnAnimation;
            if (translateAnimation != null) {
                translateAnimation.cancel();
            }
            TranslateAnimation translateAnimation2 = this.moveAnimation;
            if (translateAnimation2 != null) {
                translateAnimation2.cancel();
            }
            translateAnimationArr2[i] = null;
            translateAnimationArr[i] = null;
            this.finished[i] = false;
            i++;
        }
        // Steps run from 0 to 3, and reaching 4 ends the tutorial. If tutorial_first_step is true
        // (also the default when the read throws) and z is true, any step of 1 or more ends it at
        // once, so such a run stops after step 0. For example, step 0 advances to 1: with z true
        // the tutorial ends; with z false, showStep shows step 1.
        int i2 = this.step + 1;
        this.step = i2;
        if (i2 < 4) {
            RemoteConfig remoteConfig = RemoteConfig.instance;
            boolean zB = true;
            try {
                zB = remoteConfig.config.getBoolean("tutorial_first_step");
            } catch (Throwable unused) {
            }
            if (zB && this.step >= 1 && z) {
                this.step = -1;
            } else {
                showStep(compareImagesFragment);
                return;
            }
        }
        // On finishing, either the lives marker or the timer is shown depending on useGameTimer.
        // The start time is reset so tutorial time is not counted, and zoom is turned back on.
        this.step = -1;
        // Playing state is restored here: the timer unpauses and zoom is turned back on for every
        // image.
        compareImagesFragment.restartNoMoveTimer();
        compareImagesFragment.livesMarker.setVisibility(compareImagesFragment.useGameTimer ? View.GONE : View.VISIBLE);
        compareImagesFragment.timerText.setVisibility(compareImagesFragment.useGameTimer ? View.VISIBLE : View.GONE);
        compareImagesFragment.resetLevelStartTime();
        compareImagesFragment.setTimerPaused(false);
        compareImagesFragment.updateTimer();
        compareImagesFragment.updateHintsUI();
        for (DiffsImageView diffsImageView : compareImagesFragment.diffImages) {
            diffsImageView.setZoomEnabled(true);
        }
    }

    public final void showStep(CompareImagesFragment compareImagesFragment) {
        // Returns at once when this step was already shown; running stays true until nextStep.
        if (this.running) {
            return;
        }
        this.running = true;
        int i = this.step;
        // Step 0 shows both hands and calls useHint(true); what happens next depends on the
        // fragment.
        if (i == 0) {
            for (int i2 = 0; i2 < this.handViews.length; i2++) {
                this.handViews[i2].setVisibility(View.VISIBLE);
            }
            compareImagesFragment.useHint(true);
            return;
        }
        if (i == 1) {
            // Step 1 places each hand at the bottom-right corner of its image, inset by 6dp, using
            // window coordinates. For an image at window x 100 and 500 wide, with an 80px hand and
            // a 12px inset, x = 100 + 500 - 80 - 12 = 508.
            float fApplyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, compareImagesFragment.getResources().getDisplayMetrics());
            // Each image's index is also used into handViews, which has two entries, so at most
            // two images are supported.
            for (int i3 = 0; i3 < compareImagesFragment.diffImages.length; i3++) {
                int[] iArr = new int[2];
                View view2 = compareImagesFragment.diffImages[i3];
                view2.getLocationInWindow(iArr);
                int width = ((view2.getMeasuredWidth() + iArr[0]) - this.handViews[i3].getMeasuredWidth()) - ((int) fApplyDimension);
                int height = ((view2.getMeasuredHeight() + iArr[1]) - this.handViews[i3].getMeasuredHeight()) - ((int) fApplyDimension);
                this.handViews[i3].setX(width);
                this.handViews[i3].setY(height);
                this.handViews[i3].setImageResource(R.drawable.tutorial_hand_zoom_in);
                this.hintStep = 0;
                this.handViews[i3].setVisibility(View.VISIBLE);
            }
            // After showing the zoom hands, the tutorial goes on to zoom in to a difference itself.
            Runnable delayedRunnable = () -> {
                if (this.step == 1) {
                    nextStep(compareImagesFragment, compareImagesFragment.tutorialFirstPlay);
                }
            };
            this.delayedTask = delayedRunnable;
            // The runnable is posted on hand 0 with a 1500 ms delay and advances only if step is
            // still 1, so a step already moved on is not advanced again.
            this.handViews[0].postOnAnimationDelayed(delayedRunnable, 1500L);
            int i4 = 0;
            while (true) {
                DiffsImageView[] diffsImageViewArr = compareImagesFragment.diffImages;
                if (i4 >= diffsImageViewArr.length) {
                    return;
                }
                diffsImageViewArr[i4].setZoomEnabled(true);
                i4++;
            }
        } else if (i == 2) {
            // Step 2 turns zoom off on every image before the tutorial zooms by itself.
            int i5 = 0;
            while (true) {
                DiffsImageView[] diffsImageViewArr2 = compareImagesFragment.diffImages;
                if (i5 >= diffsImageViewArr2.length) {
                    break;
                }
                diffsImageViewArr2[i5].setZoomEnabled(false);
                i5++;
            }
            // find the first difference that is not yet found
            int i6 = -1;
            int i7 = 0;
            while (true) {
                DiffsImageView[] diffsImageViewArr3 = compareImagesFragment.diffImages;
                if (i7 >= diffsImageViewArr3.length) {
                    break;
                }
                DiffsImageView diffsImageView = diffsImageViewArr3[i7];
                int i8 = 0;
                while (true) {
                    if (i8 < diffsImageView.diffs.size()) {
                        if (diffsImageView.diffs.get(i8).flags != 1) {
                            i6 = i8;
                            break;
                        }
                        i8++;
                    } else {
                        break;
                    }
                }
                if (i6 >= 0) {
                    break;
                } else {
                    i7++;
                }
            }
            // When every difference is flagged 1, nothing zooms. Otherwise each image uses the
            // found index modulo its own difference count, so index 3 on an image with 3
            // differences becomes 0.
            if (i6 >= 0) {
                for (int i9 = 0; i9 < compareImagesFragment.diffImages.length; i9++) {
                    DiffsImageView diffsImageView2 = compareImagesFragment.diffImages[i9];
                    int size = i6 % diffsImageView2.diffs.size();
                    RectF differenceRect = diffsImageView2.getDifferenceRect(size);
                    DiffsImageView.ZoomRunnable zoomRunnable = diffsImageView2.zoomRunnable;
                    // A running zoom is cancelled and the touch state set to NONE before a new
                    // zoom is posted.
                    if (zoomRunnable != null) {
                        if (zoomRunnable.animator != null) {
                            diffsImageView2.setState(DiffsImageView.TouchState.NONE);
                            zoomRunnable.animator.cancel();
                        }
                        diffsImageView2.zoomRunnable = null;
                    }
                    int iCenterX = (int) differenceRect.centerX();
                    int iCenterY = (int) differenceRect.centerY();
                    diffsImageView2.matrix.getValues(diffsImageView2.matrixValues);
                    float[] fArr = diffsImageView2.matrixValues;
                    float f = fArr[0];
                    float f2 = fArr[4];
                    // Matrix entries 0 and 4 are the x and y scales. The targets are the negated
                    // centre times the scale, so centre (200, 150) at scale 1.5 gives (-300,
                    // -225).
                    diffsImageView2.zoomRunnable = diffsImageView2.new ZoomRunnable(size, iCenterX * (-f), iCenterY * (-f2));
                    diffsImageView2.postOnAnimation(diffsImageView2.zoomRunnable);
                }
            }
            return;
        } else {
            // Step 3 zooms every image out, turns zoom back on, and points hand 0 at the hint
            // button; hand 1 stays hidden from nextStep.
            if (i == 3) {
                DiffsImageView[] diffsImageViewArr4 = compareImagesFragment.diffImages;
                int length = diffsImageViewArr4.length;
                int i10 = 0;
                while (i10 < length) {
                    DiffsImageView diffsImageView3 = diffsImageViewArr4[i10];
                    diffsImageView3.setZoomEnabled(true);
                    diffsImageView3.zoomOut();
                    i10++;
                }
                float fApplyDimension2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, compareImagesFragment.getResources().getDisplayMetrics());
                float fApplyDimension3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, compareImagesFragment.getResources().getDisplayMetrics());
                float measuredHeight = fApplyDimension2 / this.handViews[0].getMeasuredHeight();
                int[] iArr2 = new int[2];
                compareImagesFragment.hintButton.getLocationInWindow(iArr2);
                this.handViews[0].setImageResource(R.drawable.tutorial_hand_hint);
                ImageView view3 = this.handViews[0];
                // Horizontally, the button's centre is reduced by half the hand's measured height
                // and by 4dp. For a button at x 300 and 100 wide, with an 80px-tall hand and 8px
                // for 4dp, x = 300 + 50 - 40 - 8 = 302. Vertically, the hand sits one button
                // height plus half its own height above the button's top.
                int iMeasuredWidth = ((iArr2[0] + (compareImagesFragment.hintButton.getMeasuredWidth() / 2)) - (this.handViews[0].getMeasuredHeight() / 2)) - ((int) fApplyDimension3);
                int measuredHeight2 = (iArr2[1] - compareImagesFragment.hintButton.getMeasuredHeight()) - (this.handViews[0].getMeasuredHeight() / 2);
                view3.setVisibility(View.VISIBLE);
                view3.setX(iMeasuredWidth);
                view3.setY(measuredHeight2);
                view3.clearAnimation();
                // The previous pair is cancelled before new animations replace it.
                TranslateAnimation translateAnimation = this.returnAnimation;
                if (translateAnimation != null) {
                    translateAnimation.cancel();
                }
                TranslateAnimation translateAnimation2 = this.moveAnimation;
                if (translateAnimation2 != null) {
                    translateAnimation2.cancel();
                }
                // Both animations last 1000 ms: move goes from -fraction down to 0 and return goes
                // back up. Each one's end listener starts the other, for as long as the tutorial
                // is in progress.
                float f3 = -measuredHeight;
                this.moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, f3, Animation.RELATIVE_TO_SELF, 0.0f);
                this.moveAnimation.setDuration(1000L);
                this.moveAnimation.setFillAfter(true);
                this.moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                this.returnAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, f3);
                this.returnAnimation.setDuration(1000L);
                this.returnAnimation.setFillAfter(true);
                this.returnAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                this.returnAnimation.setAnimationListener(new HandLoopListener(this, view3));
                this.moveAnimation.setAnimationListener(new HandReverseListener(this, view3));
                // The loop begins with the move animation.
                view3.startAnimation(this.moveAnimation);
            }
        }
    }
}
