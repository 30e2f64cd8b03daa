/*
 * Loads every effect into one SoundPoolWrapper when built, and wraps the single music track in a
 * MusicPlayer if MediaPlayer.create succeeds. play checks the sound setting at the moment it is
 * called. start and stop bring the music in line with the music setting, so start has to be called
 * again after that setting changes.
 */
package app.diff.util;

import android.app.Activity;
import android.media.MediaPlayer;

import com.facebook.appevents.SoundEffect;
import com.gamma.find.diff.R;

import music.MusicPlayer;
import sound.SoundPoolWrapper;

/**
 * The game's sounds and music. Effects play only while sound is on; the music plays while music is
 * on (both are settings in {@link SettingsStore}).
 */
public final class SoundManager {
    public final SettingsStore settings;
    public final SoundPoolWrapper soundPool;
    public MusicPlayer music;
    public final SoundEffect clickSound, alertSound, missSound, hitSound, winSound, loseSound, bonusSound, hintSound,
            unlockSound, rewardSound, timerWarningSound, levelStartSound, hintReadySound;
    public final SoundEffect[] starSounds;

    public SoundManager(Activity activity, SettingsStore settings) {
        this.settings = settings;
        soundPool = new SoundPoolWrapper();
        clickSound = soundPool.load(activity, R.raw.click);
        alertSound = soundPool.load(activity, R.raw.alert);
        missSound = soundPool.load(activity, R.raw.miss);
        hitSound = soundPool.load(activity, R.raw.hit);
        winSound = soundPool.load(activity, R.raw.win);
        loseSound = soundPool.load(activity, R.raw.lose);
        bonusSound = soundPool.load(activity, R.raw.bonus);
        hintSound = soundPool.load(activity, R.raw.hint);
        unlockSound = soundPool.load(activity, R.raw.unlock);
        rewardSound = soundPool.load(activity, R.raw.reward);
        timerWarningSound = soundPool.load(activity, R.raw.timer_warning);
        levelStartSound = soundPool.load(activity, R.raw.level_start);
        hintReadySound = soundPool.load(activity, R.raw.hint_ready);
        starSounds = new SoundEffect[]{soundPool.load(activity, R.raw.star_1), soundPool.load(activity, R.raw.star_2),
                soundPool.load(activity, R.raw.star_3)};
        // MediaPlayer.create returns null when the track can't be prepared. music then stays null,
        // and start and stop do nothing.
        MediaPlayer player = MediaPlayer.create(activity, R.raw.music);
        if (player != null) {
            music = new MusicPlayer(player);
        }
    }

    public void play(SoundEffect sound) {
        // The setting is read on every call, so turning sound off affects the next effect without
        // reloading anything. A null effect is ignored.
        if (sound != null && settings.hasSound()) {
            sound.play();
        }
    }

    /** Starts the music when music is on, stops it when it is off. */
    public void start() {
        if (music == null) {
            return;
        }
        if (settings.hasMusic()) {
            // These isPlaying checks make start repeatable: calling it again leaves a playing
            // track running and a paused one paused.
            if (!music.player.isPlaying()) {
                music.player.start();
            }
        } else if (music.player.isPlaying()) {
            music.player.pause();
        }
    }

    public void stop() {
        if (music != null && music.player.isPlaying()) {
            music.player.pause();
        }
    }
}
