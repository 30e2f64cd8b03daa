/*
 * Builds an older "diffrences.db" by hand with raw SQL and records version 20 in both the SQLite
 * header and the "diffs_db" preferences. It then starts the app and checks through the content
 * provider what survived. The first test gives the full older schema and expects progress and
 * found flags carried into version 25, with "progress_temp" removed. The second gives a stripped
 * stages table so the copy fails, and expects the level list to appear with "progress_temp" left
 * on disk. progress() and found() read through StagesContract and DiffsContract, so the checks use
 * the app's provider.
 */
package com.galnero.diff;

import static com.galnero.diff.LevelDownloadTest.stageId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import com.gamma.find.diff.R;
import data.StagesContract;
import data.DiffsContract;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An install that carries an older level database keeps the player's progress when the new one is built. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void olderDatabaseKeepsItsProgress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("diffrences.db");
        // The databases directory may not exist in a fresh sandbox; openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE stages (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_nr INTEGER, score INTEGER, max INTEGER,"
                + " completed INTEGER, no_hearts INTEGER, no_hints INTEGER, time_spent INTEGER, locked INTEGER, order_id INTEGER,"
                + " wascompleted INTEGER, chapter_id INTEGER)");
        old.execSQL("CREATE TABLE errors (_id INTEGER PRIMARY KEY AUTOINCREMENT, left_side INTEGER, top_side INTEGER,"
                + " right_side INTEGER, bottom_side INTEGER, stage_id INTEGER, found INTEGER)");
        old.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, no_images INTEGER)");
        // level 1 won, level 2 half played (2 of its 4 differences found), the first daily level won
        old.execSQL("INSERT INTO stages VALUES (1, 1, 4, 4, 1, 1, 0, 40, 0, 1, 1, 1), (2, 2, 2, 4, 0, 2, 1, 25, 0, 2, 0, 1),"
                + " (3, 1, 4, 4, 1, 0, 0, 30, 0, 0, 1, 3)");
        // Four differences per stage, all found except stage 2's last two (i = 2, 3), which yields
        // the "1100" checked later.
        for (int stage = 1; stage <= 3; stage++) {
            for (int i = 0; i < 4; i++) {
                old.execSQL("INSERT INTO errors (left_side, top_side, right_side, bottom_side, stage_id, found) VALUES (0, 0, 9, 9, ?, ?)",
                        new Object[]{stage, stage == 2 && i >= 2 ? 0 : 1});
            }
        }
        // The version is stored in two places, the database's own user version and the preference
        // keyed by the file name, and both say 20.
        old.setVersion(20);
        old.close();
        app.getSharedPreferences("diffs_db", Context.MODE_PRIVATE).edit().putInt("diffrences.db", 20).commit();

        Player.start(true);
        // The format is completed, score, hearts, time. For example, row 1 (completed 1, score 4,
        // no_hearts 1, time_spent 40) reads "1 score 4 hearts 1 time 40".
        assertEquals("1 score 4 hearts 1 time 40", progress(1, 1));
        assertEquals("0 score 2 hearts 2 time 25", progress(1, 2));
        assertEquals("1 score 4 hearts 0 time 30", progress(3, 1));
        assertEquals("1111", found(1, 1));
        assertEquals("the same differences are found", "1100", found(1, 2));
        // A successful upgrade leaves the preference at 25.
        assertEquals(25, app.getSharedPreferences("diffs_db", Context.MODE_PRIVATE).getInt("diffrences.db", 0));
        assertFalse("the old database is gone", app.getDatabasePath("progress_temp").exists());

        View tile = LevelDownloadTest.tile(1);
        assertEquals("level 1 shows as won", View.VISIBLE, tile.findViewById(R.id.item_completed_flag).getVisibility());
        assertTrue(Player.texts().contains(": Completed (1)"));
    }

    /** Issue 28 (16): a copy that fails (an older stages table, without time_spent) keeps the old database. */
    @Test
    public void aCopyThatFailsKeepsTheOldDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("diffrences.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This stages table lacks no_hearts, no_hints, time_spent and wascompleted, and no errors
        // table is made, so carrying progress over cannot succeed.
        old.execSQL("CREATE TABLE stages (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_nr INTEGER, score INTEGER, max INTEGER,"
                + " completed INTEGER, locked INTEGER, order_id INTEGER, chapter_id INTEGER)");
        old.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, no_images INTEGER)");
        old.execSQL("INSERT INTO stages VALUES (1, 1, 4, 4, 1, 0, 1, 1)");
        old.setVersion(20);
        old.close();
        app.getSharedPreferences("diffs_db", Context.MODE_PRIVATE).edit().putInt("diffrences.db", 20).commit();

        Player.start(true);
        // Even with the failed copy, the app starts and lists level 1.
        assertTrue("the levels are there", Player.texts().contains("item_number: 1"));
        assertTrue("the old progress is kept", app.getDatabasePath("progress_temp").exists());
    }

    static String progress(int chapter, int imageNr) {
        // Chapter and image numbers are passed as string selection arguments. moveToFirst's result
        // is not checked, so a missing row throws on getInt.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"completed", "score", "no_hearts", "time_spent"}, "chapter_id = ? AND image_nr = ?",
                new String[]{"" + chapter, "" + imageNr}, null)) {
            c.moveToFirst();
            return c.getInt(0) + " score " + c.getInt(1) + " hearts " + c.getInt(2) + " time " + c.getInt(3);
        }
    }

    static String found(int chapter, int imageNr) {
        StringBuilder found = new StringBuilder();
        // stageId maps chapter and image to the stage row id. Ordering by _id keeps the digits in
        // insertion order.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DiffsContract.CONTENT_URI,
                new String[]{"found"}, "stage_id = ?", new String[]{"" + stageId(chapter, imageNr)}, "_id ASC")) {
            while (c.moveToNext()) found.append(c.getInt(0));
        }
        return found.toString();
    }
}
