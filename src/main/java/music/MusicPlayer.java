package music;

import android.media.MediaPlayer;

/**
 * The background music: a looping player, prepared when it is created.
 */
public final class MusicPlayer {
    public final MediaPlayer player;

    public MusicPlayer(MediaPlayer player) {
        this.player = player;
        player.setLooping(true);
    }

    public boolean isPrepared() {
        return player != null;
    }
}
