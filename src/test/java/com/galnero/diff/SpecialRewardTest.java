/*
 * Follows a special level from the list to its reward. With the first-play, special-popup and
 * rating flags preset, the test scrolls the Main list until a tile showing a price is laid out,
 * and clicking it opens the level through one rewarded video. Winning the level shows the reward
 * popup, whose first click plays a second video to claim the hints doubled, and whose second click
 * closes it. Hint counts and ad calls recorded by OffersSteps are the checks.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.gamma.find.diff.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: a special level opened by a video from the list; won, its reward popup (AnimatedPromoFragment) claims hints by video. */
@RunWith(RobolectricTestRunner.class)
public class SpecialRewardTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    @Test
    public void aWonSpecialLevelsRewardIsClaimedByVideo() throws Exception {
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putBoolean("seen_special_lvl_popup", true)
                .putBoolean("has_rated", true).apply();
        Player.click("main");
        RecyclerView list = (RecyclerView) Player.find("list");
        // Scrolling to position 12 lays out the tiles around the special level, since the loop
        // below sees only the children currently in the list.
        list.scrollToPosition(12);
        Player.settle(1000);
        View special = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View price = list.getChildAt(i).findViewById(R.id.toolbar_credits_title);
            // Keeps the last laid-out tile whose price label is visible; a tile without one, or
            // with a hidden one, is passed over.
            if (price != null && price.isShown()) special = list.getChildAt(i);
        }
        assertNotNull("the special level's tile, with its price", special);
        special.performClick();
        Player.settle(3000);
        // Opening the level plays one rewarded video, the first of two counted in this test.
        assertEquals("a video opens it", 1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        CompareImagesFragment f = (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertTrue(f.level.isSpecial());

        OffersSteps.findAll(f);
        assertTrue(Player.texts().contains("title: Special level done!"));
        assertTrue(Player.texts().contains("reward_time_text: Claim x2"));
        Player.click("reward_call_to_action");
        Player.settle(500);
        assertEquals(2, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        // The hint counter starts at 3, and the reward of 1 doubled adds 2, for a total of 5.
        assertEquals("hint_count 1 x2", 5, a.rewardManager.getHintsCounter());
        assertTrue(Player.texts().contains("reward_time_text: +2"));
        // The second click only closes the popup: no fragment tagged "z0.f" remains, and the count
        // stays at 5.
        Player.click("reward_call_to_action");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("z0.f"));
        assertEquals(5, a.rewardManager.getHintsCounter());
    }
}
