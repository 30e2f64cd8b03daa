package com.facebook.appevents;

import android.media.SoundPool;

/**
 * One of the game's sound effects: a sample loaded into the game's SoundPool. The game's code
 * names this class by its shrunk name, so it keeps it.
 */
public final class v_2 {
    public final SoundPool pool;
    public final int soundId;

    public v_2(SoundPool pool, int soundId) {
        this.pool = pool;
        this.soundId = soundId;
    }

    public void play() {
        pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    /** Releases the sample. */
    public void a() {
        pool.unload(soundId);
    }
}
