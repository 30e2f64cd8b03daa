/*
 * Drives the app through Player and OffersSteps to check three offers: the no-ads offer at the
 * tenth game over, a hint-pack offer for a no-ads subscriber whose spent hints pass a count, and a
 * cross promotion held back by a remote interval. Each test starts from a fresh process state with
 * a price catalogue put into BillingSkus.skuDetailsMap. Afterwards the remote values are restored
 * and the process state is reset again, so a value set with remote() does not reach the next test.
 * Both buying flows click the offer's button and expect it to close with nothing granted.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.diff.util.BillingSkus;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import f.BillingResult;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8: the no-ads and hint-pack offers come when the code schedules them; buying answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PromoOfferTest {

    @Before
    public void fresh() throws Exception {
        // Resetting first means the catalogue written below is the only one the test sees.
        OffersSteps.freshProcess();
        // the store's catalogue (its stand-in knows no products): regular and offer prices
        for (String[] p : new String[][]{{BillingSkus.PRO_SKUS[2], "4.99 €"}, {BillingSkus.PRO_SKUS[3], "2.49 €"},
                {BillingSkus.PRO_SKUS[4], "1.99 €"}, {BillingSkus.PRO_SKUS[5], "0.99 €"}}) {
            // Each entry carries only productId and price, and the price string is shown as it
            // stands. The assertions read indices 2 and 3 as the no-ads offer's old and new price
            // (4.99 € and 2.49 €), and index 5 as the hint pack's price (0.99 €).
            BillingSkus.skuDetailsMap.put(p[0], new SkuDetails("{\"productId\":\"" + p[0] + "\",\"price\":\"" + p[1] + "\"}"));
        }
    }

    @After
    public void restore() throws Exception {
        // Remote values are put back before the process reset, so the reset starts from the
        // restored values.
        OffersSteps.restoreRemote();
        OffersSteps.freshProcess();
    }

    /**
     * Player.click lets the app run for 1000 ms. find returns null only when no window still shows
     * a view with that id, so the offer must have closed by then.
     */
    private static void buyAndExpectUnpaid(MainActivity a) throws Exception {
        Player.click("reward_call_to_action");
        assertNull("the store answered (unpaid) and the offer closed", Player.find("reward_call_to_action"));
    }

    @Test
    public void theNoAdsOfferComesAfterTenGamesAndBuyingItAnswersUnpaid() throws Exception {
        MainActivity a = Player.start(true).get();
        // The stored 9 plus the game over this test causes makes the tenth game over, as the
        // comment at the menu click says.
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putInt("no_seen_interstitials", 9).apply();
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        for (int i = 0; i < 3; i++) OffersSteps.miss(f);
        Player.settle(4000);
        // Player.click throws AssertionError if cancel_button is not shown after the 4000 ms
        // settle.
        Player.click("cancel_button");
        Player.settle(8000);
        Player.click("game_over_mainmenu"); // the tenth game over; back on the picker

        // This snapshot is taken before the 2000 ms settle, and the timer is read from a fresh
        // texts() call after it.
        List<String> texts = Player.texts();
        assertTrue(texts.toString(), texts.contains("title: Remove ads"));
        assertTrue(texts.contains("reward_time_text: 2.49 €"));
        assertTrue(texts.contains("price_prev: 4.99 €"));
        Player.settle(2000);
        assertTrue("the offer's booster runs for no_ads_promo_value ms", a.giftManager.noAdsLeft > 0);
        // The pattern takes minutes starting with 5 or 6, from 50:00 to 69:59, e.g. "59:58".
        assertTrue(texts.toString(), Player.texts().stream().anyMatch(t -> t.matches("reward_text_title: [56]\\d:\\d\\d")));

        buyAndExpectUnpaid(a);
        assertFalse(a.isNoAds(false));
        assertFalse(a.settings.isNoAdsSubscribed());
    }

    @Test
    public void theHintPackOfferComesToASubscriberOutOfHintsAndBuyingItAnswersUnpaid() throws Exception {
        MainActivity a = Player.start(true).get();
        // The purchase goes straight into onPurchasesUpdated, with no store round trip, and makes
        // the player a PRO_SKUS[2] subscriber.
        a.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(new Purchase(
                "{\"productId\":\"" + BillingSkus.PRO_SKUS[2] + "\",\"purchaseToken\":\"t-2\",\"purchaseState\":1,\"acknowledged\":true}")));
        assertTrue("a no-ads subscriber", a.isNoAds(false) && !a.isNoAds(true));
        // The stored 8 plus three hint clicks gives the 11 checked below.
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putInt("hints_spent", 8).apply();
        OffersSteps.openLevel(a, "2");
        for (int i = 0; i < 3; i++) Player.click("hint_button");
        assertEquals(11, a.settings.getHintsSpent());
        a.onBackPressed();
        Player.settle(2000);

        List<String> texts = Player.texts();
        assertTrue(texts.toString(), texts.contains("title: Special offer"));
        assertTrue(texts.contains("desc_0: Get 10 hints"));
        assertTrue(texts.contains("reward_time_text: 0.99 €"));

        buyAndExpectUnpaid(a);
        assertEquals("no hints bought", 0, a.rewardManager.getHintsCounter());
    }

    @Test
    public void theCrossPromotionComesOnceItsRemoteIntervalHasPassed() throws Exception {
        MainActivity a = Player.start(true).get();
        // a player who has rated and first started the game a minute ago
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putBoolean("has_rated", true)
                .putLong("cross_promo_time_optssdfgzxb", System.currentTimeMillis() - 61000).apply();
        OffersSteps.openLevel(a, "2");
        a.onBackPressed();
        Player.settle(2000);
        // The first visit runs with the interval off, so no fragment with this tag is added.
        assertNull("cross_app_promo_interval -1: off", a.getSupportFragmentManager().findFragmentByTag("z0.a"));

        OffersSteps.remote("cross_app_promo_interval", "60");
        OffersSteps.openLevel(a, "2");
        a.onBackPressed();
        Player.settle(2000);
        assertTrue(Player.texts().toString(), Player.texts().contains("subtitle: Try Find the Difference 2"));
        Player.click("reward_call_to_action");
        Intent store;
        do {
            // getNextStartedActivity takes started intents in order. The loop drops any whose
            // action is not ACTION_VIEW and stops at the first view intent, or at null once none
            // are left.
            store = shadowOf(a).getNextStartedActivity();
        } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals("https://play.google.com/store/apps/details?id=com.gamma.find.difference", store.getDataString());

        OffersSteps.openLevel(a, "2");
        a.onBackPressed();
        Player.settle(2000);
        // The last showing was moments ago, far inside the 60 interval.
        assertNull("not again within the interval", a.getSupportFragmentManager().findFragmentByTag("z0.a"));
    }
}
