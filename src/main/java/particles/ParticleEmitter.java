package particles;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Sparkles drawn over a container: from the time emit() is called, one particle of the drawable
 * is born every SPAWN_INTERVAL ms at a random point of the anchor's area, lives duration ms and is
 * shaped over its life by the animations; the effects set each new particle up. Setting stopTime
 * ends the births, the living particles run out.
 */
public final class ParticleEmitter extends View {
    public static final long SPAWN_INTERVAL = 120;

    /** One sparkle: where it was born, how it moves and how it looks now. */
    public static final class Particle {
        public float x, y, speedX, speedY, scale = 1f;
        public int alpha = 255;
        public long birth;
    }

    /** Shapes a particle by its age (ms). */
    public interface Animation {
        void apply(Particle particle, long age);
    }

    /** Sets a new particle up. */
    public interface Effect {
        void init(Particle particle, Random random);
    }

    public final ArrayList<Animation> animations = new ArrayList<>();
    public final ArrayList<Effect> effects = new ArrayList<>();
    public final ArrayList<Particle> particles = new ArrayList<>();
    public final Drawable drawable;
    public final Random random = new Random();
    public final Rect area = new Rect();
    public View anchor;
    public Rect insets;
    public final float scale;
    public long duration = 4000;
    public long startTime = -1, currentTime, stopTime = Long.MAX_VALUE, nextBirth;
    public boolean leftDiff, rightDiff;

    public ParticleEmitter(ViewGroup parent, Drawable drawable) {
        super(parent.getContext());
        this.drawable = drawable;
        this.scale = parent.getResources().getDisplayMetrics().density;
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Starts the births over the anchor, shrunk by the insets. */
    public void emit(View anchor, Rect insets) {
        this.anchor = anchor;
        this.insets = insets;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Brings the particles to currentTime: births until stopTime, ageing, and the next frame. */
    public void update() {
        if (startTime < 0) {
            return;
        }
        for (; nextBirth <= currentTime && nextBirth < stopTime; nextBirth += SPAWN_INTERVAL) {
            Particle particle = new Particle();
            particle.birth = nextBirth;
            particle.x = area.left + random.nextFloat() * Math.max(0, area.width());
            particle.y = area.top + random.nextFloat() * Math.max(0, area.height());
            for (Effect effect : effects) {
                effect.init(particle, random);
            }
            particles.add(particle);
        }
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            long age = currentTime - particle.birth;
            if (age >= duration) {
                it.remove();
                continue;
            }
            for (Animation animation : animations) {
                animation.apply(particle, age);
            }
        }
        if (currentTime < stopTime || !particles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime < 0) {
            return;
        }
        currentTime = SystemClock.uptimeMillis() - startTime;
        // The anchor's place, laid out by now, relative to this view.
        int[] anchorPos = new int[2], ownPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        getLocationInWindow(ownPos);
        int left = anchorPos[0] - ownPos[0], top = anchorPos[1] - ownPos[1];
        area.set(left + insets.left, top + insets.top, left + anchor.getWidth() - insets.right, top + anchor.getHeight() - insets.bottom);
        update();
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        for (Particle particle : particles) {
            long age = currentTime - particle.birth;
            float cx = particle.x + particle.speedX * age, cy = particle.y + particle.speedY * age;
            float hw = w * particle.scale / 2f, hh = h * particle.scale / 2f;
            drawable.setBounds((int) (cx - hw), (int) (cy - hh), (int) (cx + hw), (int) (cy + hh));
            drawable.setAlpha(particle.alpha);
            drawable.draw(canvas);
        }
    }
}
