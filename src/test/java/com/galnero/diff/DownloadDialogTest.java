/*
 * Tests the "Download all levels" dialog by clicking through settings with Player, then polling
 * the stages provider and the image files with LevelDownloadTest helpers until the work ends. Each
 * test first waits for the start's own downloads: 41 chapter-1 rows with completed >= 0 and
 * pictures for levels 11 to 41, so the dialog's effect is measured from a known point. After every
 * test serverGone runs.
 */
package com.galnero.diff;

import static com.galnero.diff.LevelDownloadTest.count;
import static com.galnero.diff.LevelDownloadTest.picturesIn;
import static com.galnero.diff.LevelDownloadTest.waitFor;
import static com.galnero.diff.LevelDownloadTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ProgressBar;
import data.StagesContract;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings → "Download all levels" downloads the next levels with their pictures, showing the progress or the error. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    @After
    public void newServerNextTime() {
        LevelDownloadTest.serverGone();
    }

    /** Opens the dialog from the level picker's settings and starts the download. */
    static void startDownload() throws InterruptedException {
        Player.click("settings_button");
        ((View) withText("Download all levels").getParent()).performClick();
        Player.settle(1000);
        // The confirmation message must show before the confirm button is pressed.
        assertTrue(Player.texts().contains("download_dialog_message: Download the next levels now, to play them without an internet connection?"));
        Player.click("download_dialog_confirm");
    }

    @Test
    public void downloadAllLevelsShowsItsProgress() throws Exception {
        Player.start(true);
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41), 20);
        startDownload();
        assertTrue(Player.texts().contains("download_dialog_message: Downloading levels…"));
        int progress = 0;
        // Samples the bar at most 100 times, 200 apart, until it disappears, keeping the highest
        // value seen. One sample above 0 is enough to prove movement.
        for (int i = 0; i < 100 && Player.find("download_dialog_progress") != null; i++) {
            progress = Math.max(progress, ((ProgressBar) Player.find("download_dialog_progress")).getProgress());
            Player.settle(200);
        }
        assertNull("the dialog closes when done", Player.find("download_dialog_message"));
        assertTrue("the bar moved", progress > 0);
        // the last level is stored as its picture's task ends, just after the dialog has closed
        waitFor(() -> count("chapter_id = 1 AND image_nr > 41 AND completed >= 0") == 29, 10);
        assertTrue(picturesIn(42, 70));
        // With every level stored, the settings entry is disabled.
        assertFalse("nothing left to download", ((View) withText("Download all levels").getParent()).isEnabled());
    }

    /** Issue 20: on a later start whose last levels lack their pictures, the dialog downloads those and ends. */
    @Test
    public void onALaterStartTheMissingPicturesAreDownloadedAndTheDialogEnds() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41), 20);
        ContentValues pending = new ContentValues();
        // Sets completed to -2 for levels 38 to 41, which removes them from the completed >= 0
        // count.
        pending.put("completed", -2);
        RuntimeEnvironment.getApplication().getContentResolver().update(StagesContract.CONTENT_URI, pending, "chapter_id = 1 AND image_nr >= 38", null);
        for (File f : new File(RuntimeEnvironment.getApplication().getFilesDir(), "images").listFiles()) {
            // Deletes the image files of levels 38 to 41, so those levels lack their pictures.
            if (f.getName().matches("img_(38|39|40|41)_.*")) f.delete();
        }
        c.pause().stop().destroy();
        // A new activity built after the old one was destroyed acts as the later start.
        Robolectric.buildActivity(MainActivity.class).setup();
        Player.settle(3000);

        startDownload();
        // The dialog closing, not a fixed delay, marks the end of its work.
        waitFor(() -> Player.find("download_dialog_message") == null, 20);
        assertTrue(picturesIn(38, 41));
    }

    @Test
    public void withoutTheServerTheDialogShowsTheErrorAndRetries() throws Exception {
        MainActivity activity = Player.start(true).get();
        // the server goes once the start's downloads are done
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41)
                && activity.levelLoader.loader.pending.isEmpty(), 20);
        Player.server.stop();
        startDownload();
        Player.settle(1000);
        assertTrue(Player.texts().contains("download_dialog_message: The download failed. Check your internet connection and try again."));
        // The failed download stores no level beyond 41.
        assertEquals(0, count("chapter_id = 1 AND image_nr > 41"));

        // The stopped server is dropped and a new one started; pressing confirm again then retries
        // the download.
        Player.server = null;
        Player.startServer();
        Player.click("download_dialog_confirm");
        waitFor(() -> Player.find("download_dialog_message") == null, 20);
        assertTrue("the retry downloads them", picturesIn(42, 70));
    }
}
