package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.view.View;
import android.view.ViewGroup;
import app.diff.util.BillingSkus;
import com.android.billingclient.api.SkuDetails;
import com.gamma.find.diff.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Issue 8: the coin shop from the picker's coin count: the free pack's video adds its coins; a paid pack reaches the store, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        // JUnit runs this after every test, including a failed one, so the restore happens
        // whatever the outcome.
        OffersSteps.restoreRemote();
    }

    /**
     * Returns the pack row at index inside the open shop's container; the tests use 0 for the free
     * pack and 1 for a paid one. If the shop is not open, findViewById yields null and getChildAt
     * throws.
     */
    private static View pack(MainActivity a, int index) {
        ViewGroup packs = (ViewGroup) a.findViewById(R.id.coins_contents_container);
        return packs.getChildAt(index);
    }

    @Test
    public void theFreePacksVideoAddsTenCoinsAndAPaidPackStaysUnpaid() throws Exception {
        MainActivity a = Player.start(true).get();
        // The starting balance is 10, so one free video must bring it to 20 (10 + 10).
        assertEquals("10", OffersSteps.coins());

        Player.click("toolbar_credits_container");
        assertTrue(Player.texts().contains("reward_text_title: Free"));
        pack(a, 0).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        // Exactly one rewarded ad is shown for the free pack.
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertEquals("20", OffersSteps.coins());
        // The stored start coins must match the shown count.
        assertEquals(20, a.settings.getStartCoins());

        // With no billing service present, the paid pack's purchase goes nowhere and both the
        // shown and the stored balance stay at 20.
        pack(a, 1).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        assertEquals("the store is not there: nothing is bought", "20", OffersSteps.coins());
        assertEquals(20, a.settings.getStartCoins());

        Player.click("back_button");
        // The container being gone shows that back closed the shop.
        assertNull(Player.find("coins_contents_container"));
    }

    /**
     * True only when a BillingClient log line matches this exact text for the sku; any other
     * wording counts as not asked.
     */
    private static boolean asked(String sku) {
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(i -> i.msg.equals("Purchase of " + sku + ": no store, unpaid."));
    }

    @Test
    public void withTheStoreThereAPaidPackAndTheNoAdsOfferAskItForTheirProductAndAreAnsweredUnpaid() throws Exception {
        // the store's service, as a device with Play would have it, and its catalogue
        Application app = RuntimeEnvironment.getApplication();
        // Makes an intent for the billing bind action aimed at that package resolve to this
        // service entry.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        // Binding to that component then connects and hands back a plain Binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", info.serviceInfo.name), new Binder());
        MainActivity a = Player.start(true).get();

        // issue 24: no details from the store for the 100 coins: nothing is asked or granted, the app runs on
        Player.click("toolbar_credits_container");
        // No SkuDetails are in skuDetailsMap yet, so this click must neither ask the store nor
        // close the activity, and the balance stays 10.
        pack(a, 1).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        assertFalse(asked(BillingSkus.COIN_SKUS[1]));
        assertFalse(a.isFinishing());
        assertEquals("10", OffersSteps.coins());

        // Puts details for the 100-coin pack (COIN_SKUS[1]) and the no-ads offer (PRO_SKUS[2]),
        // each priced "4.99 €", which the offer later displays.
        for (String sku : new String[]{BillingSkus.COIN_SKUS[1], BillingSkus.PRO_SKUS[2]}) {
            BillingSkus.skuDetailsMap.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"4.99 €\"}"));
        }
        Player.click("toolbar_credits_container");
        pack(a, 1).findViewById(R.id.watch_vid_action).performClick();
        Player.settle(1000);
        // With details present, the store is asked, answers unpaid, and the balance stays 10.
        assertTrue("the store is asked for the 100 coins", asked(BillingSkus.COIN_SKUS[1]));
        assertEquals("10", OffersSteps.coins());

        Player.click("back_button");
        Player.click("remove_ads");
        // The no-ads offer shows the price from the SkuDetails put in above.
        assertTrue(Player.texts().contains("reward_time_text: 4.99 €"));
        Player.click("reward_call_to_action");
        Player.settle(1000);
        assertNull("the store answered (unpaid) and the offer closed", Player.find("reward_call_to_action"));
        assertTrue("and for the offer's no ads", asked(BillingSkus.PRO_SKUS[2]));
        // isNoAds(false) stays false: the unpaid answer grants no ad removal.
        assertFalse(a.isNoAds(false));
        assertEquals("10", OffersSteps.coins());
    }
}
