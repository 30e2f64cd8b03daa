/*
 * Builds one SoundPool for game sounds that plays at most four streams at once. It hands out
 * SoundEffect objects, each pairing that pool with the id of a loaded resource.
 */
package sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.facebook.appevents.SoundEffect;

/**
 * The game's sound pool; MainActivity releases {@link #pool} when it is destroyed.
 */
public final class SoundPoolWrapper {
    public final Object pool;

    public SoundPoolWrapper() {
        pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
    }

    public SoundEffect load(Context context, int resId) {
        // The pool is stored as Object, so it is cast back before each load.
        SoundPool soundPool = (SoundPool) pool;
        return new SoundEffect(soundPool, soundPool.load(context, resId, 1));
    }
}
