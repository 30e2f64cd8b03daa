/*
 * Drives the rating dialog with Robolectric. Each test starts from OffersSteps.freshProcess and
 * has its remote values restored afterwards. A test reaches the dialog either by winning a level
 * or by calling showRatingDialog directly. The helpers share the dialog found under the tag
 * "rateee_dialog": rate sets the stars on the RatingBar and clicks the positive button, and opened
 * reads the screens the game started. Results are checked through started intents, the latest
 * toast, and the values held in settings and rewardManager.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import androidx.fragment.app.DialogFragment;
import data.StagesContract;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the rate dialog: Submit after a star; at or above rate_limit the store page, below it the feedback path; the daily hints follow. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    /**
     * JUnit runs this after every test, even a failing one, so a remote value changed with
     * OffersSteps.remote, such as rate_open_mail below, does not carry into the next test.
     */
    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    private static Button button(MainActivity a, int which) {
        // Casts the tagged fragment to DialogFragment and its dialog to the framework AlertDialog;
        // while no fragment has this tag, rate is null and the next line throws a
        // NullPointerException.
        DialogFragment rate = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rateee_dialog");
        return ((AlertDialog) rate.getDialog()).getButton(which);
    }

    /** The next screen the game opened, past the notification-permission request of the start. */
    private static Intent opened(MainActivity a) {
        Intent next;
        // Each getNextStartedActivity call takes one intent off the queue, so permission-request
        // intents are consumed and skipped; the first other intent is returned, or null once the
        // queue is empty.
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static void rate(MainActivity a, float stars) throws Exception {
        ((RatingBar) Player.find("ratingBar")).setRating(stars);
        // The click comes after the rating is set because Submit stays disabled until a star is
        // chosen, as the first test asserts.
        button(a, DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the caller looks for the result.
        Player.settle(1000);
    }

    @Test
    public void theThirdWinAsksForARatingAndFiveStarsOpenTheStorePage() throws Exception {
        MainActivity a = Player.start(true).get();
        ContentValues won = new ContentValues();
        won.put("completed", 1);
        won.put("wascompleted", 1);
        // Marks levels 3 and 4 of chapter 1 as won, so winning level 2 below makes the third win.
        a.getContentResolver().update(StagesContract.CONTENT_URI, won, "chapter_id = ? AND order_id IN (3, 4)", new String[]{"1"});
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        // Spending one hint takes the count from 3 to 2, so the later rise to 3 can only come from
        // the hints granted with the first rating.
        Player.click("hint_button");
        assertEquals(2, a.rewardManager.getHintsCounter());
        // Finding every difference wins the level, and this third win brings up the rate dialog
        // checked next.
        OffersSteps.findAll(f);

        assertTrue(Player.texts().contains("desc: Tap a star to rate it."));
        assertFalse("Submit waits for a star", button(a, DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) Player.find("ratingBar")).setRating(5);
        assertTrue(button(a, DialogInterface.BUTTON_POSITIVE).isEnabled());
        button(a, DialogInterface.BUTTON_POSITIVE).performClick();
        Player.settle(1000);

        // Skips the notification-permission request made at start, so store is the store intent
        // itself.
        Intent store = opened(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), store.getDataString());
        assertNull(Player.find("ratingBar"));
        assertTrue(a.settings.hasRated());
        assertFalse("no more rate button", a.settings.dailyPrefs.getBoolean("show_rate_button", true));
        assertEquals("the daily hints follow the first rating", 3, a.rewardManager.getHintsCounter());
    }

    @Test
    public void belowTheLimitTheFeedbackPathAndNotNowPostpones() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        MainActivity a = c.get();
        a.showRatingDialog();
        Player.settle(500);
        rate(a, 3);
        // Three stars are under the remote rate_limit of 4, so no screen opens and only the
        // thank-you toast shows.
        assertNull("rate_limit 4: no store page", opened(a));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());

        // With rate_open_mail on, a low rating starts an ACTION_SENDTO intent with a mailto:
        // address instead of only the toast.
        OffersSteps.remote("rate_open_mail", "true");
        a.showRatingDialog();
        Player.settle(500);
        rate(a, 2);
        Intent mail = opened(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        a.showRatingDialog();
        Player.settle(500);
        // The negative button is Not now; it opens nothing and raises the postponed count to 1.
        button(a, DialogInterface.BUTTON_NEGATIVE).performClick();
        Player.settle(500);
        assertNull(opened(a));
        assertEquals(1, a.settings.getPostponedRateCount());

        // issue 29 (7): after a while in the background, Not now postpones too
        a.showRatingDialog();
        Player.settle(500);
        // Pausing, saving state, stopping and then restarting takes the activity through the
        // background with the dialog still up; its Not now must still count, taking the postponed
        // count from 1 to 2.
        c.pause().saveInstanceState(new Bundle()).stop();
        c.restart().resume();
        Player.settle(500);
        button(a, DialogInterface.BUTTON_NEGATIVE).performClick();
        Player.settle(500);
        assertEquals(2, a.settings.getPostponedRateCount());
    }
}
