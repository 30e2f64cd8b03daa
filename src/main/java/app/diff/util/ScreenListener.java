package app.diff.util;

/**
 * Told the tag of each screen as it is resumed.
 */
public interface ScreenListener {
    void onScreenResumed(String tag);
}
