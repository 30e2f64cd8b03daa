/*
 * Robolectric test of the banner in ad_container, with the remote flag game_play_banner set to
 * false. It checks that the banner is loaded and visible on the level picker, hidden once a level
 * opens, and visible again after the player loses. Each test starts from a fresh process, and the
 * remote values are restored afterwards.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the banner in ad_container shows on the picker and at game over, and hides during play when the remote says so. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    @Test
    public void theBannerShowsOnThePickerAndAtGameOverAndHidesDuringPlay() throws Exception {
        OffersSteps.remote("game_play_banner", "false");
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        assertEquals(View.VISIBLE, a.adContainer.getVisibility());
        assertTrue(a.bannerAd.loaded);

        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        assertEquals("game_play_banner off: hidden while playing", View.GONE, a.adContainer.getVisibility());

        // Three misses and a tap on cancel_button lead to game over, as the gameOver check
        // confirms. The settle periods let the delayed UI steps run first.
        for (int i = 0; i < 3; i++) OffersSteps.miss(f);
        Player.settle(4000);
        Player.click("cancel_button");
        Player.settle(8000);
        assertTrue(f.gameOver);
        assertEquals("shown again at game over", View.VISIBLE, a.adContainer.getVisibility());
    }
}
