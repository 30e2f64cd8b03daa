/*
 * Click handler for the music setting. It inverts the current music flag, stores it as "has_music"
 * in the settings store's activity preferences, and sets the icon to match. It then calls start on
 * the host activity's sound manager and logs an analytics event named after the new state.
 */
package util;

import android.view.View;
import android.widget.ImageView;

import app.diff.util.HostActivityContract;
import app.diff.util.SettingsStore;
import com.galnero.diff.SettingsFragment;
import com.gamma.find.diff.R;
import daily.reminder.AnalyticsLogger;

/**
 * Settings entry for the music: flips "has_music" in the activity's preferences, swaps the icon,
 * and starts or stops the music at once.
 */
public final class MusicClickListener implements View.OnClickListener {
    public final SettingsFragment owner;
    public final ImageView icon;

    public MusicClickListener(SettingsFragment settingsFragment, ImageView imageView) {
        this.owner = settingsFragment;
        this.icon = imageView;
    }

    @Override
    public final void onClick(View view) {
        owner.refreshHost();
        SettingsStore settingsStore = owner.getSettingsStore();
        // The new state is the opposite of what hasMusic() reports at click time; on becomes off.
        boolean musicOn = !settingsStore.hasMusic();
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so later reads in this process see the new value.
        settingsStore.activityPrefs.edit().putBoolean("has_music", musicOn).apply();
        icon.setImageResource(musicOn ? R.drawable.selector_sett_music_on : R.drawable.selector_sett_music_off);
        ((HostActivityContract) owner.getActivity()).getSoundManager().start();
        AnalyticsLogger.instance.logSimpleEvent(musicOn ? "settings_music_on" : "settings_music_off");
    }
}
