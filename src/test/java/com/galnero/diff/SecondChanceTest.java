/*
 * Tests the continue-by-video offer at the end of a level. outOfLives opens level 2 and makes
 * three misses, which brings up the Out of lives dialog. Watching the video clears the mistakes
 * and keeps the game running, while skipping after the countdown ends the level. A second start
 * with the remote use_game_timer on lets the clock run out, and that dialog's video adds seconds
 * instead.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: out of lives (or time), the reward dialog's countdown offers a video that lets the level go on; skipping ends it. */
@RunWith(RobolectricTestRunner.class)
public class SecondChanceTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    private static CompareImagesFragment outOfLives(MainActivity a) throws Exception {
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        // Three misses use up the lives; the dialog checked by the caller appears after the third.
        for (int i = 0; i < 3; i++) OffersSteps.miss(f);
        return f;
    }

    @Test
    public void outOfLivesTheVideoGivesTheLivesBack() throws Exception {
        MainActivity a = Player.start(true).get();
        CompareImagesFragment f = outOfLives(a);
        assertTrue(Player.texts().contains("title: Out of lives!"));
        assertTrue(Player.texts().contains("reward_time_text: Get lives"));

        // watch_vid_action plays one rewarded video; the dialog closes and the mistakes go back to
        // 0, so a further miss counts from 1 instead of ending the level.
        Player.click("watch_vid_action");
        Player.settle(1000);
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertNull("the dialog is gone", Player.find("watch_vid_action"));
        assertEquals(0, f.level.mistakes);
        assertFalse(f.gameOver);
        OffersSteps.miss(f);
        assertEquals("play goes on", 1, f.level.mistakes);
    }

    @Test
    public void skippingEndsTheLevelAndOutOfTimeTheVideoAddsSeconds() throws Exception {
        MainActivity a = Player.start(true).get();
        CompareImagesFragment f = outOfLives(a);
        // Skip is clicked only after 4000 ms of looper time, so the countdown has finished and
        // cancel_button is showing.
        Player.settle(4000); // the countdown, then Skip shows
        Player.click("cancel_button");
        Player.settle(8000);
        assertTrue(f.gameOver);
        assertEquals(0, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));

        // The remote value takes effect on the new activity started on the next line, so this
        // level runs against the game clock.
        OffersSteps.remote("use_game_timer", "true");
        a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        f = OffersSteps.openLevel(a, "2");
        // Moves the clock 121 seconds forward, past the level's time, so the Out of time title is
        // expected.
        OffersSteps.advance(121);
        Player.settle(500);
        assertTrue(Player.texts().toString(), Player.texts().contains("title: Out of time!"));
        Player.click("watch_vid_action");
        Player.settle(1000);
        assertFalse(f.gameOver);
        assertTrue("the clock runs again", f.timerRunning);
        // left is the level's time minus the seconds spent; after the 30 extra seconds and about a
        // second of settling it lands strictly between 25 and 30, for example 29.
        int left = f.gameTimerSeconds - f.level.timeSpent;
        assertTrue("game_timer_extra_seconds (30) to go: " + left, left > 25 && left < 30);
        // %02d pads to two digits, so 29 left must show as 00:29 and 7 would show as 00:07.
        assertEquals(String.format("00:%02d", left), ((TextView) Player.find("timer_tag")).getText().toString());
    }
}
