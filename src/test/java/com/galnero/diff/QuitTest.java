package com.galnero.diff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Back on the level picker first returns to the tab shown before, then asks whether to quit (QuitDialogTest
 * has the dialog's buttons and the remote "quit_native_ad" values).
 */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    static void back(MainActivity activity) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Player.settle(1000);
    }

    @Test
    public void backReturnsToTheLastTabThenAsksToQuit() throws Exception {
        MainActivity activity = Player.start(true).get();
        Player.click("daily_levels");
        back(activity);
        assertNull("back first returns to the tab before", Player.find("quit_confirm"));
        assertNotNull("the Main tab's list is back", Player.find("list"));

        back(activity);
        assertTrue(Player.texts().contains("desc: Do you really want to quit the game?"));
    }
}
