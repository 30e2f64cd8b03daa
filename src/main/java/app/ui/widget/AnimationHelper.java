/*
 * Offers two helpers for view effects: one builds a particle overlay, the other restarts an
 * endless spin on a view. showDiffOverlay ramps two int values and two float values in over the
 * first 1500 ms and back over the last 1500 ms of the emitter's duration. It configures the
 * emitter fully before posting emit to the parent's queue, so emission runs later on the UI
 * thread. The caller gets the emitter back at once.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import effects.FloatEffect;
import effects.ResetEffect;
import motion.FloatAnimation;
import motion.IntAnimation;
import particles.ParticleEmitter;

public final class AnimationHelper {

    public static ParticleEmitter showDiffOverlay(
            ViewGroup parent, View anchor, Drawable bitmapDrawable, Rect highlightRect, boolean isLeftDiff
    ) {

        ParticleEmitter particleView = new ParticleEmitter(parent, bitmapDrawable);

        // ramps in over the first 1500 ms
        particleView.animations.add(new IntAnimation(0, 255, 0, 1500, new AccelerateInterpolator()));

        // ramps out over the last 1500 ms
        particleView.animations.add(new FloatAnimation(1f, 0f,
                particleView.duration - 1500, particleView.duration, new AccelerateInterpolator()));

        // This float ramp from 0 to 1 shares the first 1500 ms with the int ramp from 0 to 255.
        particleView.animations.add(new FloatAnimation(0f, 1f, 0, 1500, new AccelerateInterpolator()));

        // For example, with a duration of 5000 both ramp-outs run from 3500 to 5000.
        particleView.animations.add(new IntAnimation(255, 0,
                particleView.duration - 1500, particleView.duration, new AccelerateInterpolator()));

        particleView.effects.add(new ResetEffect());

        // A zero ratio makes both FloatEffect values 0, whatever the scale is.
        float velocityRatio = 0f;
        particleView.effects.add(new FloatEffect(
                velocityRatio * particleView.scale,
                velocityRatio * particleView.scale,
                0
        ));

        // Exactly one of leftDiff and rightDiff is set, chosen by isLeftDiff.
        if (isLeftDiff) {
            particleView.leftDiff = true;
        } else {
            particleView.rightDiff = true;
        }

        parent.post(() -> particleView.emit(anchor, highlightRect));

        return particleView;
    }

    /**
     * Returns the new animation so the caller can pass it back on the next call, which then
     * cancels it before starting a fresh one.
     */
    public static RotateAnimation startSpinAnimation(View view, RotateAnimation spinAnimation) {
        // start animation
        view.clearAnimation();
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }
        // The pivot is the view's centre, half of its own width and height.
        spinAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // Keeps the last rotation applied if the animation is stopped.
        spinAnimation.setFillAfter(true);
        // One turn takes 40000 ms and repeats forever.
        spinAnimation.setDuration(20000 * 2);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(spinAnimation);
        return spinAnimation;
    }
}
