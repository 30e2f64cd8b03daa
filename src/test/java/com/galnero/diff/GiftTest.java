/*
 * Tests the gift hidden behind a difference in a level. player() writes dailyPrefs and
 * giftManager.sessionWins directly to place a player at a chosen count of levels and session wins.
 * OffersSteps opens level "2" and finds every difference, and the RewardDialog's own fields give
 * the amounts to expect. A gift exists when giftWinIndex is 0 or more and is absent at -1. The
 * first test follows the free opening and the doubling video; the second probes the thresholds one
 * by one.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import app.reward.RewardDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: the gift present after the wins the code counts; its content is added, and the needle's video doubles it. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    /** A player who has rated, with levelsPlayed levels since the last gift and sessionWins wins this session. */
    private static MainActivity player(int levelsPlayed, int sessionWins) throws Exception {
        MainActivity a = Player.start(true).get();
        // apply writes in the background, but the in-memory preferences see the values at once,
        // which is what the app reads next.
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putBoolean("has_rated", true)
                .putInt("last_gift_level_counter", levelsPlayed).apply();
        a.giftManager.sessionWins = sessionWins;
        return a;
    }

    @Test
    public void thePresentsContentIsAddedAndTheNeedlesVideoDoublesIt() throws Exception {
        // 5 levels and 3 wins meet both thresholds that the second test probes.
        MainActivity a = player(5, 3);
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        assertTrue("a present hides behind a difference", f.giftWinIndex >= 0);
        OffersSteps.findAll(f);
        assertTrue(Player.texts().contains("title: You found a present!"));
        RewardDialog gift = (RewardDialog) a.getSupportFragmentManager().findFragmentByTag("x0.e");
        int coins = a.settings.getStartCoins(), hints = a.rewardManager.getHintsCounter();

        Player.click("watch_vid_action"); // Open: the first present opens without a video
        assertEquals(0, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        // Negative amounts count as zero, and at least one of the two must be positive.
        int coinReward = Math.max(0, gift.coinReward), hintReward = Math.max(0, gift.hintReward);
        assertTrue(coinReward + hintReward > 0);
        assertEquals(coins + coinReward, a.settings.getStartCoins());
        assertEquals(hints + hintReward, a.rewardManager.getHintsCounter());
        // The counter drops to 0; the -1 default would show a missing key.
        assertEquals("the present is used up", 0, a.settings.dailyPrefs.getInt("last_gift_level_counter", -1));

        // the needle slides to and fro; the player taps while it is half-way across, on the x2 marker
        Animation needle = gift.movingNeedle.getAnimation();
        assertNotNull(needle);
        long start = needle.getStartTime();
        if (start < 0) { // not drawn yet: this frame starts it
            start = AnimationUtils.currentAnimationTimeMillis();
            needle.getTransformation(start, new Transformation());
        }
        // Advances the needle to half its duration, which must place it on stage 2 with "x2"
        // shown.
        needle.getTransformation(start + needle.getDuration() / 2, new Transformation());
        assertEquals(2, gift.stage);
        assertTrue(Player.texts().contains("reward_time_text: x2"));

        Player.click("watch_vid_action");
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        // The video adds the content once more. For example, with 10 coins and a coinReward of 5,
        // the balance goes 15 after opening and 20 after the video (10 + 2 × 5).
        assertEquals(coins + 2 * coinReward, a.settings.getStartCoins());
        assertEquals(hints + 2 * hintReward, a.rewardManager.getHintsCounter());
    }

    @Test
    public void aPresentNeedsFiveLevelsAndThreeWinsThisSession() throws Exception {
        MainActivity a = player(4, 3);
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        // With 4 levels, one short of the required 5, no gift is placed even with 3 wins.
        assertEquals("gifts_min_level: 5", -1, f.giftWinIndex);
        a.onBackPressed();
        Player.settle(1000);

        a.settings.dailyPrefs.edit().putInt("last_gift_level_counter", 5).apply();
        // Levels now meet the minimum, but 2 wins is one short of 3.
        a.giftManager.sessionWins = 2;
        f = OffersSteps.openLevel(a, "2");
        assertEquals("gifts_session_win_interval: 3", -1, f.giftWinIndex);
        a.onBackPressed();
        Player.settle(1000);

        // Both counts meet their thresholds, and only the rating flag is turned off.
        a.settings.dailyPrefs.edit().putBoolean("has_rated", false).apply();
        a.giftManager.sessionWins = 3;
        f = OffersSteps.openLevel(a, "2");
        assertEquals("none before the rating prompt (show_popup_reward_before_rate off)", -1, f.giftWinIndex);
    }
}
