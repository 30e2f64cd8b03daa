package effects;

import java.util.Random;

import particles.ParticleEmitter;

/** Lets a new particle drift at a speed between min and max (px/ms) in the direction of angle (degrees). */
public final class FloatEffect implements ParticleEmitter.Effect {
    public final float minSpeed, maxSpeed;
    public final int angle;

    public FloatEffect(float minSpeed, float maxSpeed, int angle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.angle = angle;
    }

    @Override
    public void init(ParticleEmitter.Particle particle, Random random) {
        float speed = minSpeed + (maxSpeed - minSpeed) * random.nextFloat();
        particle.speedX = (float) (speed * Math.cos(Math.toRadians(angle)));
        particle.speedY = (float) (speed * Math.sin(Math.toRadians(angle)));
    }
}
