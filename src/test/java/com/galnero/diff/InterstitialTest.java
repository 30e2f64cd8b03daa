/*
 * Counts interstitial shows by the "InterstitialAd show" entries in OffersSteps.adCalls and
 * triggers them from three places: back to the picker, the level-end main-menu button, and a
 * level's start once the remote flag interstital_on_lvl_start is true. Spacing is tested by moving
 * AdUnit.instance.lastShowTime and lastDismissTime back by whole seconds instead of waiting, since
 * both hold wall-clock seconds. The last test calls showInterstitial directly with a frequency of
 * 60 s and a minimum of 30 s after a dismissal.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.AdUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: interstitials at the code's points (back to the picker, level end, level start), spaced by the remote frequency and minimum time. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    private static long shown() {
        return OffersSteps.count(OffersSteps.adCalls(), "InterstitialAd show");
    }

    /**
     * One round trip: open level 2, press back, then wait 2 s so a show triggered on the way back
     * can be recorded.
     */
    private static void playAndGoBack(MainActivity a) throws Exception {
        OffersSteps.openLevel(a, "2");
        a.onBackPressed();
        Player.settle(2000);
    }

    @Test
    public void backOnThePickerShowsOneOnlyAsTheFrequencyAllows() throws Exception {
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();

        playAndGoBack(a);
        assertEquals(1, shown());
        assertTrue(AdUnit.instance.lastShowTime > 0);

        playAndGoBack(a);
        assertEquals("within interstitial_frequency (60 s) of the last one", 1, shown());

        AdUnit.instance.lastShowTime -= 61; // a minute later (the code spaces them by wall-clock seconds)
        playAndGoBack(a);
        assertEquals(2, shown());
    }

    @Test
    public void levelEndShowsOneAndLevelStartOnlyWhenTheRemoteAsks() throws Exception {
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        assertEquals("interstital_on_lvl_start is off by default", 0, shown());
        // Three misses end the round; after cancel_button and an 8 s wait, no ad has shown yet, so
        // the count of 1 below comes from game_over_mainmenu alone.
        for (int i = 0; i < 3; i++) OffersSteps.miss(f);
        Player.settle(4000);
        Player.click("cancel_button");
        Player.settle(8000);
        assertEquals(0, shown());

        Player.click("game_over_mainmenu");
        assertEquals("the level's end", 1, shown());

        // Moving the last show back 61 s clears the 60 s frequency, so only the remote flag
        // decides whether the level's start shows one.
        AdUnit.instance.lastShowTime -= 61;
        OffersSteps.remote("interstital_on_lvl_start", "true");
        OffersSteps.openLevel(a, "2");
        assertEquals("the level's start", 2, shown());
    }

    @Test
    public void aShowWaitsForTheFrequencyAfterAShowAndTheMinimumTimeAfterADismissal() throws Exception {
        MainActivity a = Player.start(true).get();
        AdUnit ads = AdUnit.instance;
        // Seconds since the epoch, the same unit as lastShowTime and lastDismissTime, so "now -
        // 61" means 61 s ago.
        int now = (int) (System.currentTimeMillis() / 1000);

        // The last show was 61 s ago, past the 60 s frequency, but the dismissal was only 10 s
        // ago, under the 30 s minimum, so this call must not show.
        ads.lastShowTime = now - 61;
        ads.lastDismissTime = now - 10;
        ads.showInterstitial(a, 60, 30);
        Player.settle(500);
        assertEquals("10 s after a video was closed", 0, shown());

        // With the dismissal 31 s back, both limits pass (61 ≥ 60, 31 ≥ 30) and one interstitial
        // shows.
        ads.lastDismissTime = now - 31;
        ads.showInterstitial(a, 60, 30);
        Player.settle(500);
        assertEquals(1, shown());

        // The show just made set lastShowTime to about now, so 0 s since it is under 60 s and
        // nothing more shows.
        ads.showInterstitial(a, 60, 30);
        Player.settle(500);
        assertEquals("right after a show", 1, shown());
    }
}
