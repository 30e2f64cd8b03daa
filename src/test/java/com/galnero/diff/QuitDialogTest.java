/*
 * Checks what back on the level picker does for three values of the remote quit_native_ad. With 1
 * (the first test, which sets nothing), a dialog with its own button row and the native ad
 * appears, and it either stays or quits. With 2, an AlertDialog whose positive button quits. With
 * 0, no dialog: a toast, and a second back quits. Only the @After restores remote values.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import androidx.fragment.app.DialogFragment;
import com.google.android.gms.ads.nativead.NativeAdView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: back on the level picker asks before quitting, in the remote button style, with the native ad in its slot. */
@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    @Test
    public void backOnThePickerAsksWithTheNativeAdAndItsButtonsStayOrQuit() throws Exception {
        MainActivity a = Player.start(true).get();

        a.onBackPressed();
        Player.settle(1000);
        assertTrue(Player.texts().contains("desc: Do you really want to quit the game?"));
        assertNotNull("quit_native_ad 1: the dialog's own row of buttons", Player.find("quit_buttons_container"));
        View nativeAd = Player.find("native_ad");
        assertTrue("the native ad loaded when the ads started, and fills the slot", nativeAd instanceof NativeAdView);
        // Exactly one load means opening the dialog reused the ad loaded at start and did not load
        // another.
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "NativeAd load"));

        Player.click("quit_cancel");
        // quit_confirm is gone, so the dialog closed while the activity keeps running.
        assertNull(Player.find("quit_confirm"));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        Player.settle(1000);
        Player.click("quit_confirm");
        assertTrue(a.isFinishing());
    }

    @Test
    public void theRemoteValueChoosesTheButtonsOrNoDialog() throws Exception {
        // The value is set before start so the app reads it when it launches.
        OffersSteps.remote("quit_native_ad", "2");
        MainActivity a = Player.start(true).get();
        a.onBackPressed();
        Player.settle(1000);
        assertNull("quit_native_ad 2: no row of its own", Player.find("quit_buttons_container"));
        // With 2, the dialog is a plain AlertDialog whose standard buttons are read through
        // getButton.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("y0.h")).getDialog();
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        Player.settle(500);
        assertTrue(a.isFinishing());

        OffersSteps.remote("quit_native_ad", "0");
        // This second start uses the same Application within the test, so Player.startServer skips
        // endEarlierApp.
        a = Player.start(true).get();
        a.onBackPressed();
        Player.settle(500);
        assertNull("quit_native_ad 0: no dialog", a.getSupportFragmentManager().findFragmentByTag("y0.h"));
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second back comes straight after the toast, with no settle between, and finishes the
        // activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
