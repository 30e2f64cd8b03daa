/*
 * Creates the three tables in onCreate and leaves onUpgrade empty, so tables are replaced only
 * when migrate() drops and rebuilds everything from levels.txt in one transaction. Each text line
 * gives one stages row, plus one errors row per group of four trailing numbers, linked by the new
 * stage _id. Chapters are derived afterwards by counting stages per chapter_id. The version is
 * written to prefs only when migrate returns normally.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The level database behind provider.Info: tables stages, errors (the difference rectangles) and
 * chapters. migrate() builds it with the bundled levels of assets/levels.txt and stores the
 * version under "diffrences.db" in prefs.
 */
public final class LevelDbHelper extends SQLiteOpenHelper {
    public static final String NAME = "diffrences.db";
    public static final int VERSION = 25;
    public final Context context;
    public final SharedPreferences prefs;

    public LevelDbHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
        this.prefs = context.getSharedPreferences("diffs_db", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chapter_id and image_nr have no default; every other stage counter starts at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS stages (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_nr INTEGER, score INTEGER DEFAULT 0,"
                + " max INTEGER DEFAULT 0, completed INTEGER DEFAULT 0, no_hearts INTEGER DEFAULT 0, no_hints INTEGER DEFAULT 0,"
                + " time_spent INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, order_id INTEGER DEFAULT 0, wascompleted INTEGER DEFAULT 0,"
                + " average_time_score INTEGER DEFAULT 0, top_time_score INTEGER DEFAULT 0, chapter_id INTEGER,"
                + " group_id INTEGER DEFAULT 0, price INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS errors (_id INTEGER PRIMARY KEY AUTOINCREMENT, left_side INTEGER, top_side INTEGER,"
                + " right_side INTEGER, bottom_side INTEGER, stage_id INTEGER, found INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, no_images INTEGER DEFAULT 0)");
    }

    /**
     * A version bump calls this and changes nothing, so existing tables stay until migrate()
     * replaces them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops the tables and fills them again with the bundled levels. A line of levels.txt is
     * "chapter image_nr order_id locked group_id price max" and then left top right bottom of each
     * difference.
     */
    public void migrate() {
        SQLiteDatabase db = getWritableDatabase();
        // The drops, creates and inserts share one transaction. If any step throws, endTransaction
        // runs without success and rolls it all back, including the drops, so the old tables
        // remain.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS stages");
            db.execSQL("DROP TABLE IF EXISTS errors");
            db.execSQL("DROP TABLE IF EXISTS chapters");
            onCreate(db);
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("levels.txt")));
            String[] columns = {"chapter_id", "image_nr", "order_id", "locked", "group_id", "price", "max"};
            String[] sides = {"left_side", "top_side", "right_side", "bottom_side"};
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "1 5 3 0 0 0 2 10 20 30 40 50 60 70 80" gives a stage with chapter 1,
                // image 5, order 3 and max 2, and two rectangles, 10 20 30 40 and 50 60 70 80.
                String[] v = line.trim().split("\\s+");
                ContentValues stage = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // A line with fewer than seven numbers throws an index exception. A blank line
                    // splits to one empty string, which parseInt rejects.
                    stage.put(columns[i], Integer.parseInt(v[i]));
                }
                // insert returns the new row's _id, which becomes stage_id of each rectangle that
                // follows on this line.
                long stageId = db.insert("stages", "_id", stage);
                // i + 3 < v.length takes only complete groups of four, so one to three leftover
                // numbers are ignored.
                for (int i = columns.length; i + 3 < v.length; i += 4) {
                    ContentValues error = new ContentValues();
                    error.put("stage_id", stageId);
                    for (int j = 0; j < 4; j++) {
                        error.put(sides[j], Integer.parseInt(v[i + j]));
                    }
                    db.insert("errors", "_id", error);
                }
            }
            reader.close();
            // Runs after all inserts so that no_images counts every stage; three stages with
            // chapter_id 2 give the row (2, 3).
            db.execSQL("INSERT INTO chapters (chapter_id, no_images) SELECT chapter_id, COUNT(*) FROM stages GROUP BY chapter_id");
            db.setTransactionSuccessful();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        // commit() writes synchronously, so the stored version is on disk before migrate returns.
        prefs.edit().putInt(NAME, VERSION).commit();
    }
}
