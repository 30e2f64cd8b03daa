/*
 * Checks that the "notif_reward_hints" extra adds its count to the hint counter in two cases: on
 * the intent that launches MainActivity, and on a later intent delivered through onNewIntent while
 * the activity runs.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.galnero.diff.services.RemoteConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A reward notification gives its hints, whether it starts the app or reaches it running. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHintsTest {

    @Test
    public void notificationStartingTheAppAddsItsHints() throws Exception {
        Player.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notif_reward_hints", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Player.settle(3000);
        // The consent dialog is answered before the counter is read.
        Player.click("gdpr_agree");
        // Expected total is the remote default hint count plus the 3 from the launch intent.
        int hints = (int) RemoteConfig.instance.getDefaultHints() + 3;
        assertEquals(hints, controller.get().rewardManager.getHintsCounter());

        // a notification tapped while the game runs gives its hints too
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("notif_reward_hints", 2));
        Player.settle(1000);
        // The counts add up: the second notification's 2 hints come on top of the launch total
        // rather than replacing it.
        assertEquals(hints + 2, controller.get().rewardManager.getHintsCounter());
    }
}
