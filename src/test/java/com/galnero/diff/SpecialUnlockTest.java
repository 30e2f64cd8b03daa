/*
 * Covers both ways a special level opens from a won level. In the first test, the preset rows make
 * winning level 2 store new_special_unlock_id, and back on the picker that id brings a popup and
 * then a notice whose positive button opens special level 31 through a video, clearing the id. In
 * the second test, winning level 10 offers special level 11, which nextSpecialContainer buys with
 * the 10 start coins, with no video shown.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import data.StagesContract;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: a special level unlocked by a win shows its popup on the picker, whose button opens it; the next special level is bought with coins. */
@RunWith(RobolectricTestRunner.class)
public class SpecialUnlockTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    @Test
    public void theUnlockedSpecialLevelsPopupOpensIt() throws Exception {
        MainActivity a = Player.start(true).get();
        // a player whose next locked level is the 30th: winning one unlocks it, and with it special level 31
        ContentValues open = new ContentValues();
        open.put("locked", 0);
        // Unlocks chapter 1's levels 21 to 29, since order_id is strictly between 20 and 30.
        a.getContentResolver().update(StagesContract.CONTENT_URI, open, "chapter_id = ? AND order_id > ? AND order_id < ?", new String[]{"1", "20", "30"});
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        OffersSteps.findAll(OffersSteps.openLevel(a, "2"));
        // The win stores 1 as the id of the newly unlocked special level; -1 is the default when
        // no id is stored.
        assertEquals(1, a.settings.dailyPrefs.getLong("new_special_unlock_id", -1));

        Player.click("game_over_mainmenu");
        Player.settle(1000);
        assertTrue(Player.texts().toString(), Player.texts().contains("title: New special level unlocked!"));
        // The call to action brings up a confirmation notice, an androidx AlertDialog, and its
        // positive button opens the level.
        Player.click("reward_call_to_action");

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.settle(3000);
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        CompareImagesFragment level = (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertTrue(level.level.isSpecial());
        assertEquals(31, level.level.number);
        // The default here is 0, not -1, so only a stored -1 passes, and a missing key would fail.
        assertEquals("the popup is used up", -1, a.settings.dailyPrefs.getLong("new_special_unlock_id", 0));
    }

    @Test
    public void theNextSpecialLevelIsBoughtWithCoins() throws Exception {
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putBoolean("seen_special_lvl_popup", true).apply();
        Player.click("main");
        ((RecyclerView) Player.find("list")).scrollToPosition(12);
        Player.settle(1000);
        // Scrolling to position 12 first makes the tile for level 10 laid out, so OffersSteps.tile
        // can find it.
        OffersSteps.tile("10").performClick();
        Player.settle(3000);
        CompareImagesFragment f = (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        OffersSteps.findAll(f); // level 10: its game over offers the next special level, 11
        assertTrue(Player.texts().contains(": Next special level"));
        // The price shown on the offer is 10 coins.
        assertTrue("shop_coins_special_price: 10", Player.texts().contains("go_credits_title: 10"));
        f.nextSpecialContainer.performClick();
        Player.settle(3000);
        // 10 start coins minus the price of 10 leaves 0, and no video is played, so the coins
        // alone paid for it.
        assertEquals("the 10 start coins paid for it", 0, a.settings.getStartCoins());
        assertEquals(0, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertTrue(f.level.isSpecial());
        assertEquals(11, f.level.number);
    }
}
