/*
 * Checks that a spent hint wallet refills by itself as the app clock advances. With hint videos
 * still available, one hint comes back after 300 s; after a completed purchase, the wallet goes
 * straight back to its default after 12 s. Each test starts a fresh process, spends every hint on
 * level 2, then moves time forward with OffersSteps.advance and reads both the reward manager's
 * counter and the hints_left label.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.android.billingclient.api.Purchase;
import f.BillingResult;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: the hint wallet recharges after the code's period: hints_ads_recharge with hint videos, hint_recharge without. */
@RunWith(RobolectricTestRunner.class)
public class HintRechargeTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    /**
     * Three hint_button taps bring a fresh wallet to zero, so it starts with three hints, the same
     * number the second test expects back as default_hints.
     */
    private static void useAllHints(MainActivity a) throws Exception {
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        OffersSteps.openLevel(a, "2");
        for (int i = 0; i < 3; i++) Player.click("hint_button");
        assertEquals(0, a.rewardManager.getHintsCounter());
    }

    private static String hintsShown() {
        return ((TextView) Player.find("hints_left")).getText().toString();
    }

    @Test
    public void anEmptyWalletGetsAHintAfterTheRechargeTime() throws Exception {
        MainActivity a = Player.start(true).get();
        useAllHints(a);

        // 295 s is 5 s short of the 300 s period; the next 10 s take the clock to 305 s, past it,
        // and exactly one hint appears.
        OffersSteps.advance(295);
        assertEquals("hints_ads_recharge: 300 s", 0, a.rewardManager.getHintsCounter());
        OffersSteps.advance(10);
        assertEquals("one hint, as hint videos can give more", 1, a.rewardManager.getHintsCounter());
        Player.settle(500);
        assertEquals("1", hintsShown());
    }

    @Test
    public void withoutHintVideosTheWalletRefillsToTheDefaultAfterHintRecharge() throws Exception {
        MainActivity a = Player.start(true).get();
        // The purchase reaches the activity's billing callback with response code 0, state 1 and
        // already acknowledged; from then on the test expects the shorter hint_recharge rule.
        a.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(new Purchase(
                "{\"productId\":\"com.gamma.find.diff.pro\",\"purchaseToken\":\"t-3\",\"purchaseState\":1,\"acknowledged\":true}")));
        useAllHints(a);

        // 8 s is under the 12 s period, and 8 + 6 = 14 s is past it, when the counter jumps to 3
        // rather than to 1.
        OffersSteps.advance(8);
        assertEquals(0, a.rewardManager.getHintsCounter());
        OffersSteps.advance(6);
        assertEquals("hint_recharge: 12 s, then default_hints", 3, a.rewardManager.getHintsCounter());
        Player.settle(500);
        assertEquals("3", hintsShown());
    }
}
