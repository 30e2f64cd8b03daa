/*
 * Sets a particle's scale between from and to while its age lies within start and end, with the
 * time fraction shaped by the interpolator. Outside that window the scale is left as it was.
 */
package motion;

import android.view.animation.Interpolator;

import particles.ParticleEmitter;

/** Takes a particle's scale from one value to another between two ages (ms). */
public final class FloatAnimation implements ParticleEmitter.Animation {
    public final float from, to;
    public final long start, end;
    public final Interpolator interpolator;

    public FloatAnimation(float from, float to, long start, long end, Interpolator interpolator) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
        this.interpolator = interpolator;
    }

    @Override
    public void apply(ParticleEmitter.Particle particle, long age) {
        if (age >= start && age <= end) {
            // Math.max(1, ...) prevents a division by zero when start equals end. With start 0,
            // end 1000 and age 250, the fraction is 0.25 before interpolation.
            float t = interpolator.getInterpolation((age - start) / (float) Math.max(1, end - start));
            particle.scale = from + (to - from) * t;
        }
    }
}
