package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.gamma.find.diff.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: the coin shop from the picker's coin count: the free pack's video adds its coins; a paid pack reaches the store, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    private static View pack(MainActivity a, int index) {
        ViewGroup packs = (ViewGroup) a.findViewById(R.id.coins_contents_container);
        return packs.getChildAt(index);
    }

    @Test
    public void theFreePacksVideoAddsTenCoinsAndAPaidPackStaysUnpaid() throws Exception {
        MainActivity a = Player.start(true).get();
        assertEquals("10", OffersSteps.coins());

        Player.click("toolbar_credits_container");
        assertTrue(Player.texts().contains("reward_text_title: Free"));
        pack(a, 0).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertEquals("20", OffersSteps.coins());
        assertEquals(20, a.settings.getStartCoins());

        pack(a, 1).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        assertEquals("the store is not there: nothing is bought", "20", OffersSteps.coins());
        assertEquals(20, a.settings.getStartCoins());

        Player.click("back_button");
        assertNull(Player.find("coins_contents_container"));
    }
}
