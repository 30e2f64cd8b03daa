/*
 * Lets fragments reach the host activity's preferences store and sound manager.
 */
package app.diff.util;

public interface HostActivityContract {
    SettingsStore getPrefs();
    SoundManager getSoundManager();
}
