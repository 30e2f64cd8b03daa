/*
 * Holds the app's AsyncTask work on a PausedExecutorService so the splash can be checked before
 * setup finishes. The work is then released and the consent dialog followed through to the level
 * picker. The override must be installed before the activity is built. It is reset to null before
 * runAll, so tasks started from then on do not wait on the paused executor.
 */
package com.galnero.diff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gdpr.GdprConsent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A fresh install starts with the splash, asks for consent, and opens the level picker once the player agrees. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void splashThenConsentThenLevelPicker() throws Exception {
        Player.startServer();
        // the background work (the database's setup first) waits until the splash has been seen
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(MainActivity.class).setup();
        Player.settle(500);
        // While the held work has not run, the splash's progress view is on screen and the
        // picker's root view is absent.
        assertNotNull("the splash shows while the database is set up", Player.find("splash_progress"));
        assertNull("the level picker waits for it", Player.find("main"));

        ShadowPausedAsyncTask.overrideExecutor(null);
        // runAll runs every task queued so far on the calling thread.
        background.runAll();
        Player.settle(3000);
        assertNull("the splash hands on", Player.find("splash_progress"));
        assertNotNull("the consent dialog asks", Player.find("gdpr_agree"));
        // Consent is not stored before the player answers.
        assertFalse(GdprConsent.hasConsent(RuntimeEnvironment.getApplication()));

        Player.click("gdpr_agree");
        assertNull("agreeing closes the dialog", Player.find("gdpr_agree"));
        // After the click, hasConsent reads true from the stored answer.
        assertTrue("the answer is kept", GdprConsent.hasConsent(RuntimeEnvironment.getApplication()));
        assertNotNull("the level picker is open", Player.find("main"));
        // Level numbers 1, 2 and 9 must all appear in the picker's texts.
        assertTrue("it lists the bundled levels", Player.texts().containsAll(
                Arrays.asList("item_number: 1", "item_number: 2", "item_number: 9")));
    }
}
