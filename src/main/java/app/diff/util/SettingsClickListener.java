/*
 * Click handler shared by three screens. The kind value decides how the untyped target and extra
 * are cast and used. Kind 0 toggles sound on a settings fragment and swaps its icon, kind 1 passes
 * a calendar day to the adapter's callback, and any other kind passes a level row to the level
 * adapter's listener.
 */
package app.diff.util;

import android.view.View;
import android.widget.ImageView;

import app.levels.CalendarAdapter;
import app.levels.ImageSetsFragment;
import app.levels.LevelAdapter;
import com.galnero.diff.SettingsFragment;
import com.gamma.find.diff.R;
import daily.reminder.AnalyticsLogger;

public final class SettingsClickListener implements View.OnClickListener {
    public final Object extra;
    public final int kind;
    public final Object target;

    public SettingsClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // For kind 0, target must be a SettingsFragment and extra an ImageView, or the
                // casts throw ClassCastException.
                SettingsFragment settingsFragment = (SettingsFragment) target;
                ImageView imageView = (ImageView) extra;
                settingsFragment.refreshHost();
                SettingsStore settingsStore = settingsFragment.getSettingsStore();
                // The new value is the inverse of the stored has_sound flag. The icon and the
                // analytics event are then chosen from the value read back after apply().
                boolean soundOn = !settingsFragment.getSettingsStore().hasSound();
                settingsStore.activityPrefs.edit().putBoolean("has_sound", soundOn).apply();
                imageView.setImageResource(settingsFragment.getSettingsStore().hasSound() ? R.drawable.selector_sett_sound_on : R.drawable.selector_sett_sound_off);
                if (settingsFragment.getSettingsStore().hasSound()) {
                    AnalyticsLogger.instance.logSimpleEvent("settings_sound_on");
                    return;
                } else {
                    AnalyticsLogger.instance.logSimpleEvent("settings_sound_off");
                    return;
                }
            case 1:
                ((CalendarAdapter) target).callback.onDaySelected(((CalendarAdapter.DayHolder) extra).dayData);
                return;
            default:
                LevelAdapter levelAdapter = (LevelAdapter) target;
                LevelAdapter.LevelViewHolder levelViewHolder = (LevelAdapter.LevelViewHolder) extra;
                ImageSetsFragment.ImageSetsHost imageSetsHost = levelAdapter.listener;
                // A level click does nothing while the adapter has no listener.
                if (imageSetsHost != null) {
                    imageSetsHost.onLevelSelected(levelViewHolder.levelInfo);
                }
                return;
        }
    }
}
