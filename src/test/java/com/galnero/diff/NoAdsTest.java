/*
 * Checks that owning the no-ads purchase hides every ad the app offers: the banner container, the
 * remove-ads button, the quit dialog's native ad, the won level's native-ad slot, and any
 * interstitial, banner or app-open show. Before each test freshProcess resets the static ad,
 * consent and billing state that Robolectric carries from one test to the next. After each test,
 * restoreRemote puts back changed remote values and the state is reset again. The purchase reaches
 * the app in one of two ways: onPurchasesUpdated is called directly, or
 * BillingClientImpl.ownedPurchasesForTests is seeded before start with a billing service the app
 * can bind. Ad activity is read back from the "Ads" log tag.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.view.View;
import android.app.Application;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.android.billingclient.api.Purchase;
import f.BillingClientImpl;
import f.BillingResult;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: no ad of any kind once the no-ads purchase is owned (only a test's own call can own it). */
@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {
    /**
     * A purchased (state 1) and acknowledged purchase of the product these tests use as the no-ads
     * purchase. It is parsed by the Purchase JSON constructor.
     */
    private static final String NO_ADS = "{\"productId\":\"com.gamma.find.diff.pro\",\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"acknowledged\":true}";

    @Before
    public void fresh() {
        // Runs before every test so no earlier test's loaded ads, consent answer or owned purchase
        // is already in place.
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        // Order matters here. Remote values are put back first, then freshProcess reloads the
        // defaults and empties ownedPurchasesForTests, so the next test starts owning nothing.
        OffersSteps.restoreRemote();
        OffersSteps.freshProcess();
    }

    /**
     * Narrows the logged ad calls to the ones that put an ad on screen. A banner counts when it
     * loads, the others when they show.
     */
    private static List<String> shows() {
        List<String> calls = OffersSteps.adCalls();
        // adCalls builds a new list, so this removal leaves the log itself untouched.
        calls.removeIf(c -> !c.contains(" show") && !c.startsWith("AdView load"));
        return calls;
    }

    @Test
    public void afterTheNoAdsPurchaseNoAdShows() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        MainActivity a = c.get();
        // Marks the player as returning and as having rated, before any check is made.
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putBoolean("has_rated", true).apply();
        // Baseline: with nothing owned, the banner container is visible.
        assertEquals(View.VISIBLE, a.adContainer.getVisibility());
        assertFalse("the store stand-in owns nothing", a.isNoAds(false));

        // Code 0 is the billing OK response, so this delivers the purchase as a completed buy
        // would.
        a.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(new Purchase(NO_ADS)));
        // Lets the main looper run the UI changes the purchase posts.
        Player.settle(500);
        assertTrue(a.isNoAds(false));
        assertEquals(View.GONE, a.adContainer.getVisibility());
        assertNull("the remove-ads button goes", Player.find("remove_ads"));

        // Clears the log so shows() below counts only ads asked for after the purchase, not the
        // banner loaded before it.
        org.robolectric.shadows.ShadowLog.clear();
        // Opens level 2, backs out to the picker, then backs out again to bring up the quit
        // confirmation, which is where a native ad would sit.
        OffersSteps.openLevel(a, "2");
        a.onBackPressed();
        Player.settle(2000);
        a.onBackPressed();
        Player.settle(1000);
        assertTrue("the quit dialog is up", Player.find("quit_confirm") != null);
        assertNull("without its native ad", Player.find("native_ad"));
        Player.click("quit_cancel");
        // Stops and restarts the activity so a return to the foreground is covered too.
        c.pause().stop();
        c.restart().start().resume();
        Player.settle(1000);
        assertEquals(View.GONE, a.adContainer.getVisibility());
        assertEquals("no interstitial, banner or app-open ad", Collections.emptyList(), shows());

        // A new activity gets no onPurchasesUpdated call, so its isNoAds must come from what the
        // first one stored.
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        Player.settle(3000);
        assertTrue("a later start still knows the purchase", c.get().isNoAds(false));
        assertEquals(View.GONE, c.get().adContainer.getVisibility());
        assertEquals(Collections.emptyList(), shows());
    }

    /** Issue 13: a won level's game-over panel shows the native ad in its slot; with no-ads owned the slot stays gone. */
    @Test
    public void theWonLevelsPanelShowsTheNativeAdUntilNoAdsIsOwned() throws Exception {
        // Sets the remote value this panel's native ad depends on; the After step puts it back.
        OffersSteps.remote("native_ad_before_rate", "true");
        MainActivity a = Player.start(true).get();
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        // Wins level 2 by tapping every difference, which brings up the game-over panel with its
        // ad slot.
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        OffersSteps.findAll(f);
        assertTrue(f.gameOverWin && f.adContainer.isShown());
        assertTrue("the stand-in's native ad fills the slot", Player.find("native_ad") instanceof NativeAdView);

        // Buys no-ads between the two levels, so the second panel is built with the purchase
        // owned.
        Player.click("game_over_mainmenu");
        a.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(new Purchase(NO_ADS)));
        f = OffersSteps.openLevel(a, "3");
        OffersSteps.findAll(f);
        assertTrue(f.gameOverWin);
        // GONE rather than merely empty: the slot takes no space.
        assertEquals(View.GONE, f.adContainer.getVisibility());
    }

    @Test
    public void aPurchaseTheStoreHoldsIsFoundAtStart() throws Exception {
        // the store's service, as a device with Play would have it, holding this user's purchase
        Application app = RuntimeEnvironment.getApplication();
        // Makes the Play billing bind intent resolve and bind to a plain Binder, so the billing
        // client's connection at start succeeds.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", info.serviceInfo.name), new Binder());
        // The store's owned list is seeded under its own lock, the same one freshProcess clears it
        // with.
        synchronized (BillingClientImpl.ownedPurchasesForTests) {
            BillingClientImpl.ownedPurchasesForTests.add(new Purchase(NO_ADS));
        }

        // No purchase call is made here; the purchase can only come from the start-up query.
        MainActivity a = Player.start(true).get();
        assertTrue(a.isNoAds(false));
        // The query result is also saved in settings, not only in the activity.
        assertTrue(a.settings.isNoAdsPurchased());
        assertEquals(View.GONE, a.adContainer.getVisibility());
        assertEquals(Collections.emptyList(), shows());
    }
}
