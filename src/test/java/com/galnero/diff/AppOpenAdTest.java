package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.consent.ConsentManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: the app-open ad on a later start, once the player has rated and the remote has_open_ad allows it. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    private static long shown() {
        return OffersSteps.count(OffersSteps.adCalls(), "AppOpenAd show");
    }

    /** The player leaves (the activity ends) and starts the game again. */
    private static ActivityController<MainActivity> startAgain(ActivityController<MainActivity> old) throws Exception {
        old.pause().stop().destroy();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Player.settle(3000);
        return c;
    }

    @Test
    public void aLaterStartShowsTheAppOpenAd() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        assertEquals("not on the first start", 0, shown());
        c.get().settings.dailyPrefs.edit().putBoolean("has_rated", true).apply();

        c = startAgain(c);
        assertEquals(1, shown());

        c.pause().stop();
        c.restart().start().resume();
        Player.settle(1000);
        assertEquals("again when the game comes back to the front", 2, shown());
    }

    /** Issue 17: with no app-open ad loaded, the start asks for consent, then loads one; a return from the background shows it. */
    @Test
    public void theStartAsksForConsentThenAReturnShowsTheLoadedAd() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        assertNotNull("the consent request ran", ConsentManager.instance.consentInformation);
        assertTrue(ConsentManager.instance.canRequestAds());
        assertTrue(MyApplication.appOpenAdManager.isAdAvailable());
        assertEquals(0, shown());

        c.pause().stop();
        c.restart().start().resume();
        Player.settle(1000);
        assertEquals(1, shown());
    }

    /** The start's own check, when the remote values come (before the screen shows): once rated, while has_open_ad allows it. */
    @Test
    public void atTheStartItWaitsForTheRatingAndTheRemoteFlag() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(MyApplication.appOpenAdManager.isAdAvailable());
        assertEquals("not before the player has rated", 0, shown());

        c.get().settings.dailyPrefs.edit().putBoolean("has_rated", true).apply();
        OffersSteps.remote("has_open_ad", "false");
        c.destroy();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("has_open_ad off", 0, shown());
    }
}
