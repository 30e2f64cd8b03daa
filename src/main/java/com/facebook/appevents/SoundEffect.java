package com.facebook.appevents;

import android.media.SoundPool;

/**
 * One of the game's sound effects: a sample loaded into the game's SoundPool.
 */
public final class SoundEffect {
    public final SoundPool pool;
    public final int soundId;

    public SoundEffect(SoundPool pool, int soundId) {
        this.pool = pool;
        this.soundId = soundId;
    }

    public void play() {
        pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    /** Releases the sample. */
    public void unload() {
        pool.unload(soundId);
    }
}
