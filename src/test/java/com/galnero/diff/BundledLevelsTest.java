/*
 * Checks that a fresh install works with the level server stopped. The list shows the bundled
 * items, and the stages table holds ten chapter 1 rows, two chapter 2 rows, three chapter 3 rows
 * and 24 in all. The first difference rectangle comes from the bundled data, and every bundled
 * level's two images open from the assets. Tapping the first tile then opens a game with its left
 * bitmap loaded. The @After hook gives the next test a new server.
 */
package com.galnero.diff;

import static com.galnero.diff.LevelDownloadTest.count;
import static com.galnero.diff.LevelDownloadTest.firstDifference;
import static com.galnero.diff.LevelDownloadTest.stageId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import app.ui.widget.BitmapLoader;
import data.StagesContract;
import image.fetch.ImageLoader;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fresh install has the first levels of the main, special and daily chapters, and plays them offline. */
@RunWith(RobolectricTestRunner.class)
public class BundledLevelsTest {

    @After
    public void newServerNextTime() {
        LevelDownloadTest.serverGone();
    }

    @Test
    public void freshInstallListsAndPlaysTheBundledLevels() throws Exception {
        // The server is started and then stopped, so any network request fails and everything
        // shown must come from the app's own data.
        Player.startServer();
        Player.server.stop();
        MainActivity activity = Player.start(true).get();
        assertTrue(Player.texts().containsAll(Arrays.asList("item_number: 1", "item_number: 5", "item_number: 9")));
        // With the 24-row total checked below, these per-chapter counts leave nine rows outside
        // chapters 1 to 3.
        assertEquals(10, count("chapter_id = 1"));
        assertEquals(2, count("chapter_id = 2"));
        assertEquals(3, count("chapter_id = 3"));
        // issue 28 (11): a count with no selection counts the whole table (24 lines in levels.txt)
        try (Cursor c = activity.getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"_count"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(24, c.getInt(0));
        }
        // the rectangles ship with the app (src/main/assets/levels.txt: "1 1 1 0 0 0 4 411 86 465 140 ...")
        assertEquals(stageId(1, 1) + ":411,86,465,140", firstDifference(1, 1));
        // every bundled level's two pictures are in the assets
        try (Cursor c = activity.getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"chapter_id", "image_nr", "group_id"},
                "chapter_id <= 3", null, null)) {
            while (c.moveToNext()) {
                for (boolean second : new boolean[]{false, true}) {
                    // Both paths, with second false and true, are built from the row's chapter,
                    // group and image number. The image number must not exceed the last bundled
                    // image of that chapter.
                    String path = BitmapLoader.buildFilePath(c.getInt(0), c.getInt(2), c.getInt(1), second);
                    assertTrue(c.getInt(1) <= ImageLoader.lastBundledImage(c.getInt(0)));
                    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
                        // open throws if the asset is missing, and reading a first byte that is
                        // not -1 shows the file is not empty.
                        assertTrue(path, in.read() >= 0);
                    }
                }
            }
        }

        LevelDownloadTest.tile(1).performClick();
        Player.settle(2000);
        // The game fragment is found by its "compareimagesdd_" tag, and a non-null result shows
        // the level opened.
        CompareImagesFragment game = (CompareImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertNotNull("level 1 opens without the server", game);
        assertNotNull(game.leftBitmap);
    }
}
