/*
 * Brings the level database up to the helper's VERSION, copies saved player progress into it when
 * needed, and reports the work over local broadcasts. The schema version is read from the helper's
 * preferences under "diffrences.db". A stored version of 5 or more that is below VERSION takes the
 * copy path: close the helper's database, move it aside, migrate, then copy rows from the
 * read-only "progress_temp" database in a single transaction. A lower stored version only
 * migrates. Every handled intent ends with a "db_complete" broadcast on "com.diffs.DB_SETUP",
 * whether or not any work was done.
 */
package com.galnero.diff;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

/**
 * IntentService runs onHandleIntent on its own worker thread, one intent at a time, so the
 * migration never runs on the main thread and two runs never overlap.
 */
public class DbCreateService
extends IntentService
{
    public DbCreateService()
    {
        // The string passed to IntentService names its worker thread.
        super("DbCreateService");
    }

    /**
     * The intent's extras are never read; sending any intent to this service starts the same
     * version check. Progress is sent as "progress" extras and completion as "db_complete", both
     * with the "com.diffs.DB_SETUP" action.
     */
    @Override
    public final void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();
        data.LevelDbHelper dbHelper = new data.LevelDbHelper(context);
        SharedPreferences prefs = dbHelper.prefs;
        // A missing key reads as 0, which is below VERSION, so such an install goes to the
        // migrate-only branch. When the stored value already equals or exceeds VERSION, both
        // branches are skipped and only the completion broadcast is sent.
        if (prefs.getInt("diffrences.db", 0) < data.LevelDbHelper.VERSION)
        {
            // Worked case: a stored 5 with a higher VERSION takes this copy path, while a stored 4
            // or 0 only calls migrate.
            if (prefs.getInt("diffrences.db", 0) >= 5) {
                // Moves the saved progress from progress_temp into the freshly created database
                dbHelper.getReadableDatabase().close();
                // The helper's connection is opened and closed first, so no handle from it is
                // still open while the database is moved aside.
                data.ProgressBackup.moveDatabaseAside(context);
                dbHelper.migrate();
                // This writable handle comes from the migrated database and receives every write
                // below.
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                // Opened read-only, so nothing is written back to progress_temp.
                SQLiteDatabase progressDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("progress_temp").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Set only after setTransactionSuccessful, so the finally block can tell a commit
                // from a rollback.
                boolean copied = false;
                try {
                    // Every update, insert and delete below shares this transaction; a Throwable
                    // skips setTransactionSuccessful, and endTransaction then rolls all of them
                    // back together.
                    writableDatabase.beginTransaction();
                    // Only the first chapter 3 row is copied: its no_images goes to the new chapter
                    // 3 row.
                    Cursor chaptersCursor = progressDatabase.query("chapters", new String[]{"_id", "chapter_id", "no_images"}, "chapter_id = ? ", new String[]{"3"}, null, null, "_id ASC");
                    if (chaptersCursor != null) {
                        if (chaptersCursor.moveToFirst()) {
                            ContentValues chapterValues = new ContentValues();
                            chapterValues.put("no_images", chaptersCursor.getInt(2));
                            writableDatabase.update("chapters", chapterValues, "chapter_id = ? ", new String[]{"3"});
                            chaptersCursor.close();
                        }
                        chaptersCursor.close();
                    }
                    // Only stages with progress are read: a positive score, chapter 3, or a locked
                    // value below 1. Sorting by order_id, then image_nr, fixes the order in which
                    // rows are matched and progress is counted.
                    Cursor stagesCursor = progressDatabase.query("stages", new String[]{"_id", "image_nr", "score", "completed", "no_hearts", "no_hints", "wascompleted", "locked", "max", "time_spent", "order_id", "chapter_id"}, "score > ? OR chapter_id = ? OR locked < ?", new String[]{"0", "3", "1"}, null, null, "order_id ASC,image_nr ASC");

                    if (stagesCursor != null) {
                        int count = stagesCursor.getCount();
                        // A large batch sends a "progress" of -1 before any row is handled;
                        // smaller batches send only percentages.
                        if (count > 100) {
                            Intent progressIntent = new Intent("com.diffs.DB_SETUP");
                            progressIntent.putExtra("progress", -1);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
                        }
                        if (stagesCursor.moveToFirst()) {
                            int processed = 0;
                            do {
                                ContentValues contentValues = new ContentValues();
                                int imageNr = stagesCursor.getInt(stagesCursor.getColumnIndex("image_nr"));
                                // chapterId and stageChapterId both read the same chapter_id
                                // column, so they always hold the same value.
                                int chapterId = stagesCursor.getInt(stagesCursor.getColumnIndex("chapter_id"));
                                int completed = stagesCursor.getInt(stagesCursor.getColumnIndex("completed"));
                                int stageChapterId = stagesCursor.getInt(stagesCursor.getColumnIndex("chapter_id"));
                                int score = stagesCursor.getInt(stagesCursor.getColumnIndex("score"));
                                int orderId = stagesCursor.getInt(stagesCursor.getColumnIndex("order_id"));
                                contentValues.put("score", score);
                                contentValues.put("completed", completed);
                                contentValues.put("no_hearts", stagesCursor.getInt(stagesCursor.getColumnIndex("no_hearts")));
                                contentValues.put("no_hints", stagesCursor.getInt(stagesCursor.getColumnIndex("no_hints")));
                                contentValues.put("wascompleted", stagesCursor.getInt(stagesCursor.getColumnIndex("wascompleted")));
                                contentValues.put("locked", stagesCursor.getInt(stagesCursor.getColumnIndex("locked")));
                                contentValues.put("time_spent", stagesCursor.getInt(stagesCursor.getColumnIndex("time_spent")));
                                // Chapter 3 rows carry their order_id over; for other chapters a
                                // completed stage gets top_time_score 3 instead.
                                if (stageChapterId == 3) {
                                    contentValues.put("order_id", orderId);
                                } else if (completed == 1) {
                                    contentValues.put("top_time_score", 3);
                                }
                                int updated;
                                int stageId;
                                // Chapters 4 and 5 match only rows still untouched in the new
                                // database: same image and chapter, order_id at most the old one,
                                // score and completed at most 0, and locked at least 1. Example:
                                // an old row with image 12, chapter 4 and order 7 gives the
                                // arguments 12, 4, 7, 0, 0, 1.
                                if (stageChapterId == 4 || stageChapterId == 5) {
                                    String[] selectionArgs = new String[]{"" + imageNr, "" + chapterId, "" + orderId, "0", "0", "1"};
                                    // Only the lowest matching _id is kept as stageId for the
                                    // error copy, while the update below writes to every row the
                                    // same selection matches.
                                    Cursor idCursor = writableDatabase.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ? AND order_id <= ? AND score <= ? AND completed <= ? AND locked >= ? ", selectionArgs, null, null, "_id ASC LIMIT 1 ");
                                    if (idCursor != null) {
                                        if (idCursor.moveToFirst()) {
                                            stageId = idCursor.getInt(idCursor.getColumnIndex("_id"));
                                        } else {
                                            stageId = -1;
                                        }
                                        idCursor.close();
                                    } else {
                                        // A stageId of -1 means no target row was found, and the
                                        // error handling further down is skipped.
                                        stageId = -1;
                                    }
                                    updated = writableDatabase.update("stages", contentValues, "image_nr = ? AND chapter_id = ? AND order_id <= ? AND score <= ? AND completed <= ? AND locked >= ? ", selectionArgs);
                                } else {
                                    // All other chapters match on image and chapter within
                                    // group_id 0.
                                    String[] selectionArgs = new String[]{"" + imageNr, "" + chapterId, "0"};
                                    Cursor idCursor = writableDatabase.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?  AND group_id = ? ", selectionArgs, null, null, null);
                                    if (idCursor != null) {
                                        if (idCursor.moveToFirst()) {
                                            stageId = idCursor.getInt(idCursor.getColumnIndex("_id"));
                                        } else {
                                            stageId = -1;
                                        }
                                        idCursor.close();
                                    } else {
                                        stageId = -1;
                                    }
                                    updated = writableDatabase.update("stages", contentValues, "image_nr = ? AND chapter_id = ?  AND group_id = ? ", selectionArgs);
                                }
                                // A chapter 3 stage with no counterpart in the new database is
                                // inserted as a new row, with its chapter, image and max added to
                                // the copied values.
                                if (updated == 0 && stageChapterId == 3) {
                                    contentValues.put("chapter_id", chapterId);
                                    contentValues.put("image_nr", imageNr);
                                    contentValues.put("max", stagesCursor.getInt(stagesCursor.getColumnIndex("max")));
                                    // insert returns -1 on failure, so the check below only copies
                                    // errors for a row that was really created.
                                    long l = writableDatabase.insert("stages", "_id", contentValues);
                                    if (l > 0) {
                                        // Errors are looked up by the old stage's _id and
                                        // rewritten to point at the new row id l.
                                        Cursor errorsCursor = progressDatabase.query("errors", new String[]{"found", "left_side", "right_side", "top_side", "bottom_side"}, "stage_id =? ", new String[]{"" + stagesCursor.getInt(stagesCursor.getColumnIndex("_id"))}, null, null, "_id ASC");
                                        if (errorsCursor != null) {
                                            if (errorsCursor.moveToFirst()) {
                                                do {
                                                    ContentValues errorValues = new ContentValues();
                                                    errorValues.put("stage_id", l);
                                                    errorValues.put("left_side", errorsCursor.getInt(errorsCursor.getColumnIndex("left_side")));
                                                    errorValues.put("right_side", errorsCursor.getInt(errorsCursor.getColumnIndex("right_side")));
                                                    errorValues.put("top_side", errorsCursor.getInt(errorsCursor.getColumnIndex("top_side")));
                                                    errorValues.put("bottom_side", errorsCursor.getInt(errorsCursor.getColumnIndex("bottom_side")));
                                                    errorValues.put("found", errorsCursor.getInt(errorsCursor.getColumnIndex("found")));
                                                    // If any error row fails to insert, the new stage
                                                    // row is deleted and the remaining errors for it are
                                                    // not copied.
                                                    if (writableDatabase.insert("errors", "_id", errorValues) < 0) {
                                                        writableDatabase.delete("stages", "_id = ? ", new String[]{"" + l});
                                                        break;
                                                    }
                                                } while (errorsCursor.moveToNext());
                                            }
                                            errorsCursor.close();
                                        }
                                    }
                                } else if (updated > 0) {
                                    ContentValues foundValues = new ContentValues();
                                    foundValues.put("found", 1);
                                    // Error rows are only touched for a stage that has a score and
                                    // a known target row.
                                    if (score > 0 && stageId >= 0) {
                                        if (completed == 1) {
                                            // For a completed stage every error of the target row
                                            // is marked found. If none exist in chapter 4 or 5,
                                            // regions are borrowed below.
                                            if (writableDatabase.update("errors", foundValues, "stage_id =? ", new String[]{"" + stageId}) == 0 && (chapterId == 5 || chapterId == 4)) {
                                                // Take the error regions from the matching stage of chapter 1 or 2
                                                Cursor siblingCursor = writableDatabase.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?", new String[]{"" + (imageNr), stageChapterId == 4 ? "1" : "2"}, null, null, null);
                                                if (siblingCursor != null) {
                                                    if (siblingCursor.moveToFirst()) {
                                                        Cursor errorsCursor = writableDatabase.query("errors", new String[]{"_id", "bottom_side", "left_side", "right_side", "top_side"}, "stage_id = ? ", new String[]{"" + siblingCursor.getInt(siblingCursor.getColumnIndex("_id"))}, null, null, "_id ASC");
                                                        if (errorsCursor != null) {
                                                            if (errorsCursor.moveToFirst()) {
                                                                do {
                                                                    ContentValues errorValues = new ContentValues();
                                                                    errorValues.put("found", 1);
                                                                    errorValues.put("top_side", errorsCursor.getInt(errorsCursor.getColumnIndex("top_side")));
                                                                    errorValues.put("bottom_side", errorsCursor.getInt(errorsCursor.getColumnIndex("bottom_side")));
                                                                    errorValues.put("left_side", errorsCursor.getInt(errorsCursor.getColumnIndex("left_side")));
                                                                    errorValues.put("right_side", errorsCursor.getInt(errorsCursor.getColumnIndex("right_side")));
                                                                    // The copied regions are attached to the target
                                                                    // stage and marked found, because the stage was
                                                                    // completed.
                                                                    errorValues.put("stage_id", stageId);
                                                                    writableDatabase.insert("errors", "_id", errorValues);
                                                                } while (errorsCursor.moveToNext());
                                                            }
                                                            errorsCursor.close();
                                                        }
                                                    }
                                                    siblingCursor.close();
                                                }
                                            }
                                        } else {
                                            // For a scored but incomplete stage, old and new
                                            // errors are paired by position in _id order, and
                                            // found flags move across one pair at a time.
                                            Cursor oldErrors = progressDatabase.query("errors", new String[]{"_id", "found"}, "stage_id = ? ", new String[]{"" + stagesCursor.getInt(stagesCursor.getColumnIndex("_id"))}, null, null, "_id ASC");
                                            Cursor newErrors = writableDatabase.query("errors", new String[]{"_id"}, "stage_id = ? ", new String[]{"" + stageId}, null, null, "_id ASC");
                                            if (oldErrors != null && newErrors != null) {
                                                // When the target row has no errors yet in chapter 4
                                                // or 5, regions come from the sibling chapter and
                                                // the found flags come from the old rows.
                                                boolean copyFromSibling = newErrors.getCount() == 0 && (chapterId == 5 || chapterId == 4);
                                                // Nothing is done when the old stage has no errors,
                                                // or when the target has none and cannot borrow any.
                                                if (oldErrors.moveToFirst() && (newErrors.getCount() > 0 || copyFromSibling)) {
                                                    if (copyFromSibling) {
                                                        // Take the error regions from the matching stage of chapter 1 or 2
                                                        Cursor siblingCursor = writableDatabase.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?", new String[]{"" + (imageNr), stageChapterId == 4 ? "1" : "2"}, null, null, null);
                                                        if (siblingCursor != null) {
                                                            if (siblingCursor.moveToFirst()) {
                                                                // The empty target cursor is swapped for the
                                                                // sibling's errors. If no sibling stage exists, the
                                                                // empty cursor stays and the loop below is skipped.
                                                                newErrors.close();
                                                                newErrors = writableDatabase.query("errors", new String[]{"_id", "bottom_side", "left_side", "right_side", "top_side"}, "stage_id = ? ", new String[]{"" + siblingCursor.getInt(siblingCursor.getColumnIndex("_id"))}, null, null, "_id ASC");
                                                            }
                                                            siblingCursor.close();
                                                        }
                                                    }
                                                    if (newErrors != null && newErrors.getCount() > 0 && newErrors.moveToFirst()) {
                                                        do {
                                                            if (copyFromSibling) {
                                                                ContentValues errorValues = new ContentValues();
                                                                errorValues.put("found", oldErrors.getInt(oldErrors.getColumnIndex("found")));
                                                                errorValues.put("top_side", newErrors.getInt(newErrors.getColumnIndex("top_side")));
                                                                errorValues.put("bottom_side", newErrors.getInt(newErrors.getColumnIndex("bottom_side")));
                                                                errorValues.put("left_side", newErrors.getInt(newErrors.getColumnIndex("left_side")));
                                                                errorValues.put("right_side", newErrors.getInt(newErrors.getColumnIndex("right_side")));
                                                                errorValues.put("stage_id", stageId);
                                                                writableDatabase.insert("errors", "_id", errorValues);
                                                            } else if (oldErrors.getInt(oldErrors.getColumnIndex("found")) == 1) {
                                                                writableDatabase.update("errors", foundValues, "_id =? ", new String[]{"" + newErrors.getInt(newErrors.getColumnIndex("_id"))});
                                                            }
                                                            // The pairing stops at the shorter list. Example: 5
                                                            // old errors against 3 new ones update 3 pairs.
                                                            if (!oldErrors.moveToNext()) break;
                                                        } while (newErrors.moveToNext());
                                                    }
                                                }
                                                if (newErrors != null) {
                                                    newErrors.close();
                                                }
                                                oldErrors.close();
                                            }
                                        }
                                    }
                                }
                                ++ processed;
                                // && binds tighter than ||, so the last row always reports,
                                // whatever the count. Example: with count 250, reports go out at
                                // 100, 200 and 250, carrying 40, 80 and 100.
                                if (count > 100 && processed % 100 == 0 || processed == count) {
                                    Intent progressIntent = new Intent("com.diffs.DB_SETUP");
                                    // The division is done in float; integer division would give 0
                                    // until the last row.
                                    progressIntent.putExtra("progress", (int)((float)processed / (float)count * 100.0f));
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
                                }
                            } while (stagesCursor.moveToNext());
                        }
                        stagesCursor.close();
                    }
                    // Reached only when no Throwable escaped the row loop, so the transaction
                    // commits only after every stage was handled.
                    writableDatabase.setTransactionSuccessful();
                    copied = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Commits when the transaction was marked successful, otherwise rolls it back;
                    // both databases are then closed.
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    progressDatabase.close();
                    // The temp file is deleted only once the transaction committed; after a
                    // rollback it stays, as the only copy of the saved progress.
                    File file = new File(context.getDatabasePath("progress_temp").getPath());
                    if (copied && file.exists()) {
                        file.delete();
                    }
                }
            } else {
                dbHelper.migrate();
            }
        }
        // Sent on every path, including when no migration was needed or the copy rolled back.
        Intent completeIntent = new Intent("com.diffs.DB_SETUP");
        completeIntent.putExtra("db_complete", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

    /**
     * Only delegates to the superclass, so removing the task from recents triggers no extra work
     * here.
     */
    @Override
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }
}
