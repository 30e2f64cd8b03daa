package com.galnero.diff;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void itWaitsForTheRatingAndTheRemoteFlag() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        c = startAgain(c);
        assertEquals("not before the player has rated", 0, shown());

        c.get().settings.dailyPrefs.edit().putBoolean("has_rated", true).apply();
        OffersSteps.remote("has_open_ad", "false");
        c = startAgain(c);
        c.pause().stop();
        c.restart().start().resume();
        Player.settle(1000);
        assertEquals("has_open_ad off", 0, shown());
    }
}
