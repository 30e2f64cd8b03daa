package effects;

import java.util.Random;

import particles.ParticleEmitter;

/** Starts a new particle at rest, fully opaque and at full size. */
public final class ResetEffect implements ParticleEmitter.Effect {
    @Override
    public void init(ParticleEmitter.Particle particle, Random random) {
        particle.alpha = 255;
        particle.scale = 1f;
        particle.speedX = 0;
        particle.speedY = 0;
    }
}
