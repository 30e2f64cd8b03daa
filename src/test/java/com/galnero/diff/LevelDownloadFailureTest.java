/*
 * Checks what the player gets when the level server cannot be reached. Only the 10 bundled main
 * levels remain, and the not-downloaded toast appears. Tiles whose pictures never came show an
 * error icon and do not open, and a level missing one picture offers a retry that works once a
 * server is running again. Counting, tile lookup and waiting come from LevelDownloadTest's
 * helpers, and the @After method drops Player.server after each test so the next start makes a new
 * one.
 */
package com.galnero.diff;

import static com.galnero.diff.LevelDownloadTest.count;
import static com.galnero.diff.LevelDownloadTest.picturesIn;
import static com.galnero.diff.LevelDownloadTest.tile;
import static com.galnero.diff.LevelDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import com.gamma.find.diff.R;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Without the level server, the level downloads end in the code's failure paths. */
@RunWith(RobolectricTestRunner.class)
public class LevelDownloadFailureTest {
    /**
     * The exact toast text; two tests compare it with the latest toast, so a change to the string
     * resource must be made here too.
     */
    static final String NOT_DOWNLOADED = "This level is not downloaded yet. Connect to the internet, or download the levels with Download all levels in the settings.";

    @After
    public void newServerNextTime() {
        LevelDownloadTest.serverGone();
    }

    @Test
    public void withoutTheServerTheNextLevelsDoNotCome() throws Exception {
        // The server is started and stopped at once, so the app starts with no server answering
        // its level requests.
        Player.startServer();
        Player.server.stop();
        Player.start(true);
        Player.settle(2000);
        assertEquals("the player is told", NOT_DOWNLOADED, ShadowToast.getTextOfLatestToast());
        // 10 is the bundled count: none of the server's 31 further levels of chapter 1 were
        // stored.
        assertEquals("only the bundled levels", 10, count("chapter_id = 1"));
    }

    @Test
    public void picturesThatFailShowTheErrorIconAndDoNotOpen() throws Exception {
        Player.startServer();
        // the background work waits: the chapter's list comes in, then the connection drops before its pictures
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Player.start(false);
        // Runs the queued background work in up to 20 rounds until some chapter 1 level is stored
        // with completed = -2, the value this suite reads as a level whose pictures have not
        // arrived.
        for (int i = 0; i < 20 && count("chapter_id = 1 AND completed = -2") == 0; i++) {
            background.runAll();
            Player.settle(200);
        }
        // Only now does the connection drop: the normal executor is restored and the work still
        // queued is run, so every picture download meets a stopped server.
        Player.server.stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        Player.settle(3000);
        Player.click("gdpr_agree");
        // 31 = the 41 levels the server lists minus the 10 bundled ones, all still waiting for
        // pictures, and the images folder stays empty.
        assertEquals(31, count("chapter_id = 1 AND completed = -2"));
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "images").list().length);

        // Level 11 is the first level from the server, so its tile is the first that has no
        // bundled picture to fall back on.
        ImageView picture = tile(11).findViewById(R.id.item_image);
        assertEquals(R.drawable.download_error, shadowOf(picture.getDrawable()).getCreatedFromResId());
        tile(11).performClick();
        Player.settle(1000);
        assertEquals(NOT_DOWNLOADED, ShadowToast.getTextOfLatestToast());
        assertNull("the level does not open", Player.find("gameplay_container"));
    }

    @Test
    public void aLevelMissingAPictureOffersToRetry() throws Exception {
        MainActivity activity = Player.start(true).get();
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41), 20);
        // the tile is on screen first: bound again without the picture, it would ask for it itself
        View tile = tile(11);
        // the second picture's download broke off
        File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images/img_11_1.png");
        // Deleting the second picture of an otherwise stored level models a download that broke
        // off after the first picture.
        assertTrue(second.delete());
        Player.server.stop();

        tile.performClick();
        // the picture's request waits behind the other chapters' downloads, which fail first
        waitFor(() -> Player.texts().contains(": Connect to the internet to open this level."), 30);

        // Clearing the field first makes startServer create a new server instead of keeping the
        // stopped one, as serverGone does between tests.
        Player.server = null;
        Player.startServer();
        LevelDownloadTest.withText("Retry").performClick();
        // The retry has to download the missing file before the level shows its left picture.
        waitFor(second::isFile, 10);
        Player.settle(1000);
        CompareImagesFragment game = (CompareImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertNotNull("and the level shows it", game.leftBitmap);
    }
}
