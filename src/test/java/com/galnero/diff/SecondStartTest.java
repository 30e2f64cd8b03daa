/*
 * Checks that the consent dialog comes back on each start until its gdpr_agree button is clicked,
 * and that later starts go straight to the level picker. Each new start follows a full pause, stop
 * and destroy of the previous activity. A start(false) that finds no gdpr_agree shows that an
 * earlier start(true) left consent given.
 */
package com.galnero.diff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Consent is asked until it is given; a start after that goes straight to the level picker. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

    @Test
    public void secondStartSkipsTheConsentDialog() throws Exception {
        ActivityController<MainActivity> first = Player.start(true);
        // The first activity is destroyed before the second start, so the second start has only
        // stored consent to go on.
        first.pause().stop().destroy();

        Player.start(false);
        assertNull("no consent dialog on the second start", Player.find("gdpr_agree"));
        assertNotNull(Player.find("main"));
        assertTrue(Player.texts().contains("item_number: 1"));
    }

    @Test
    public void unansweredConsentIsAskedAgain() throws Exception {
        ActivityController<MainActivity> first = Player.start(false);
        assertNotNull(Player.find("gdpr_agree"));
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Player.start(false);
        assertNotNull("the dialog comes back while unanswered", Player.find("gdpr_agree"));
        // Answering on the second start is what makes the third start, below, skip the dialog.
        Player.click("gdpr_agree");
        second.pause().stop().destroy();

        Player.start(false);
        assertNull(Player.find("gdpr_agree"));
    }
}
