package com.galnero.diff;

import static com.galnero.diff.LevelDownloadTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.levels.ImageSetsFragment;
import com.gamma.find.diff.R;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** After midnight the level picker turns to the new day's daily level (the Daily tab gets its "new" mark). */
@RunWith(RobolectricTestRunner.class)
public class MidnightRefreshTest {

    static int dailyIcon(MainActivity activity) {
        ImageSetsFragment picker = (ImageSetsFragment) activity.getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG);
        return shadowOf(picker.bottomTabs[0].icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void atMidnightTheNewDailyLevelIsMarked() throws Exception {
        ActivityController<MainActivity> controller = Player.start(true);
        MainActivity activity = controller.get();
        // today's level is in with its pictures, then the Daily tab is visited
        LevelDownloadTest.waitFor(() -> activity.levelLoader.loader.pending.isEmpty() && count("completed = -2") == 0, 20);
        Player.click("daily_levels");
        Player.click("main");
        LevelDownloadTest.waitFor(() -> activity.levelLoader.loader.pending.isEmpty(), 20);
        assertEquals("today's level is seen", R.drawable.selector_bottom_icon_daily_levels, dailyIcon(activity));

        // Robolectric's clock runs to midnight but the wall clock stays: the day count moves on by moving
        // the stored first day back by one
        activity.settings.dailyPrefs.edit().putLong("day_start", activity.settings.getDayStartMillis() - 86400).commit();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long toMidnight = midnight.getTimeInMillis() - System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, toMidnight - 600000)));
        assertEquals("nothing before midnight", R.drawable.selector_bottom_icon_daily_levels, dailyIcon(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200000));
        // no level past today was sent: the player comes back to the app, the new day's level is asked for and comes marked
        controller.pause().resume();
        LevelDownloadTest.waitFor(() -> activity.levelLoader.loader.pending.isEmpty() && count("completed = -2") == 0, 20);
        assertEquals(R.drawable.selector_bottom_icon_daily_levels_alert, dailyIcon(activity));
    }
}
