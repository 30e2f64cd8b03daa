/*
 * Moves saved game progress into a freshly migrated level database on a background thread.
 * doInBackground takes a TaskCallback and a Context, and compares the version stored under the
 * "diffrences.db" preference with LevelDbHelper.VERSION. Below version 5 it only migrates. From 5
 * up it calls ProgressBackup.moveDatabaseAside, migrates, and copies chapter, stage and error
 * progress from the "progress_temp" database into the new one inside a single transaction.
 * Percentages reach the callback through onProgressUpdate and completion through onPostExecute;
 * the listener field is set in doInBackground and read by both of these UI-thread callbacks.
 */
package app.diff.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import data.ProgressBackup;
import data.LevelDbHelper;

import java.io.File;

public final class DatabaseMigrationTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Set from the first task argument inside doInBackground; onProgressUpdate and onPostExecute
     * skip the callback while it is still null.
     */
    public TaskCallback listener;
    
    @Override
    public final Object doInBackground(Object... objects) {
        // Arguments are positional: objects[0] must be a TaskCallback and objects[1] a Context,
        // otherwise these casts throw before any database work starts.
        this.listener = (TaskCallback) objects[0];
        Context context = (Context) objects[1];
        LevelDbHelper helper = new LevelDbHelper(context);
        SharedPreferences prefs = helper.prefs;
        // A missing preference reads as 0, so a store without that key takes the plain migration
        // path below; at or above LevelDbHelper.VERSION nothing is done and the task only reports
        // completion.
        if (prefs.getInt("diffrences.db", 0) < LevelDbHelper.VERSION) {
            // Below version 5 no rows are copied: the helper only migrates and is then closed.
            if (prefs.getInt("diffrences.db", 0) < 5) {
                helper.migrate();
                helper.close();
            } else {
                // Opens the current database once and closes it again, so this helper holds no
                // connection of its own while the file is moved aside on the next line.
                helper.getReadableDatabase().close();
                ProgressBackup.moveDatabaseAside(context);
                // Migration runs after the old file has been moved aside, so write_db below is the
                // new database and read_db holds the old progress.
                helper.migrate();
                SQLiteDatabase write_db = helper.getWritableDatabase();
                // old progress is read from the temporary copy
                SQLiteDatabase read_db = SQLiteDatabase.openDatabase(context.getDatabasePath("progress_temp").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Set only after the transaction is marked successful; the finally block uses it
                // to decide whether the temporary database is deleted.
                boolean copied = false;

                try {
                    // Every write to the new database shares this transaction, so an exception
                    // anywhere in the copy leaves the new database without partial progress.
                    write_db.beginTransaction();
                    // Only no_images of the first chapter 3 row is copied, into the new chapter 3
                    // row.
                    Cursor cursor = read_db.query("chapters", new String[]{"_id", "chapter_id", "no_images"}, "chapter_id = ? ", new String[]{"3"}, null, null, "_id ASC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            ContentValues cv = new ContentValues();
                            cv.put("no_images", cursor.getInt(2));
                            // The update has no row limit, so every chapter 3 row in the new
                            // database receives the old value.
                            write_db.update("chapters", cv, "chapter_id = ? ", new String[]{"3"});
                        }
                        cursor.close();
                    }
            
                    // Selects the old stages worth copying: any with a score, every chapter 3
                    // stage, and any unlocked one (locked < 1). Ordering by order_id and then
                    // image_nr lets earlier old stages claim matching new stages first.
                    Cursor stages_cursor = read_db.query("stages", new String[]{"_id", "image_nr", "score", "completed", "no_hearts", "no_hints", "wascompleted", "locked", "max", "time_spent", "order_id", "chapter_id"}, "score > ? OR chapter_id = ? OR locked < ?", new String[]{"0", "3", "1"}, null, null, "order_id ASC,image_nr ASC");
                    if (stages_cursor != null) {
                        int processed = 0;
                        int count = stages_cursor.getCount();
                        // large sets report an indeterminate start first
                        if (count > 100) {
                            this.publishProgress(-1);
                        }
                        
                        if (stages_cursor.moveToFirst()) {
                            do {
                                ContentValues cv = new ContentValues();
            
                                int image_nr = stages_cursor.getInt(stages_cursor.getColumnIndex("image_nr"));
                                // chapter_id and stage_chapter read the same column, so they
                                // always hold the same value.
                                int chapter_id = stages_cursor.getInt(stages_cursor.getColumnIndex("chapter_id"));
                                int completed = stages_cursor.getInt(stages_cursor.getColumnIndex("completed"));
                                int stage_chapter = stages_cursor.getInt(stages_cursor.getColumnIndex("chapter_id"));
                                int score = stages_cursor.getInt(stages_cursor.getColumnIndex("score"));
                                int order_id = stages_cursor.getInt(stages_cursor.getColumnIndex("order_id"));
                                // score and completed stay in locals because the matching and
                                // error steps below test them again.
                                cv.put("score", score);
                                cv.put("completed", completed);
                                cv.put("no_hearts", stages_cursor.getInt(stages_cursor.getColumnIndex("no_hearts")));
                                cv.put("no_hints", stages_cursor.getInt(stages_cursor.getColumnIndex("no_hints")));
                                cv.put("wascompleted", stages_cursor.getInt(stages_cursor.getColumnIndex("wascompleted")));
                                cv.put("locked", stages_cursor.getInt(stages_cursor.getColumnIndex("locked")));
                                cv.put("time_spent", stages_cursor.getInt(stages_cursor.getColumnIndex("time_spent")));
                                
                                // The chapter 3 branch takes precedence, so a completed chapter 3
                                // stage gets no top_time_score.
                                if (stage_chapter == 3) {
                                    cv.put("order_id", order_id);
                                } else if (completed == 1) {
                                    cv.put("top_time_score", 3);
                                }
                                
                                long row_id;
                                int stage_id;
                                
                                // chapters 4 and 5 are matched to the first still untouched stage
                                if (stage_chapter == 4 || stage_chapter == 5) {
                                    // The matched new stage must show the same image in the same
                                    // chapter, sit at or before the old order_id, and still be
                                    // untouched (score and completed at most 0, locked at least
                                    // 1). Once updated it carries the old row's score > 0 or
                                    // locked < 1 that got that row selected, so it stops matching
                                    // and the next old row with that image moves on to another
                                    // stage.
                                    Cursor user_cursor = write_db.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ? AND order_id <= ? AND score <= ? AND completed <= ? AND locked >= ? ", new String[]{image_nr + "", chapter_id + "", order_id + "", "0", "0", "1"}, null, null, "_id ASC LIMIT 1 ");
                                    if (user_cursor != null) {
                                        // -1 marks that no new stage was found; the error steps
                                        // below run only for stage_id >= 0.
                                        stage_id = -1;
                                        if (user_cursor.moveToFirst()) {
                                            stage_id = user_cursor.getInt(user_cursor.getColumnIndex("_id"));
                                        }
                                        user_cursor.close();
                                    } else {
                                        stage_id = -1;
                                    }
                                    // update returns the number of rows changed, so row_id is a
                                    // count here and 0 means no new stage matched.
                                    row_id = write_db.update("stages", cv, "image_nr = ? AND chapter_id = ? AND order_id <= ? AND score <= ? AND completed <= ? AND locked >= ? ", new String[]{image_nr + "", chapter_id + "", order_id + "", "0", "0", "1"});
                                } else {
                                    // Other chapters match only the new stage with group_id 0. The
                                    // same argument array serves the lookup and the update, so
                                    // both address the same rows.
                                    String[] utf8Data = new String[]{image_nr + "", chapter_id + "", "0"};
                                    Cursor user_cursor = write_db.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?  AND group_id = ? ", utf8Data, null, null, null);
                                    if (user_cursor != null) {
                                        stage_id = -1;
                                        if (user_cursor.moveToFirst()) {
                                            stage_id = user_cursor.getInt(user_cursor.getColumnIndex("_id"));
                                        }
                                        user_cursor.close();
                                    } else {
                                        stage_id = -1;
                                    }
                                    row_id = write_db.update("stages", cv, "image_nr = ? AND chapter_id = ?  AND group_id = ? ", utf8Data);
                                }
                                
                                // chapter 3 stages missing in the new database are inserted
                                if (row_id == 0 && stage_chapter == 3) {
                                    cv.put("chapter_id", chapter_id);
                                    cv.put("image_nr", image_nr);
                                    cv.put("max", stages_cursor.getInt(stages_cursor.getColumnIndex("max")));
                                    // insert returns the new row id or -1, so from here on row_id
                                    // is an id and the copied errors point at it.
                                    row_id = write_db.insert("stages", "_id", cv);
                                    if (row_id > 0) {
                                        // copy the errors of the old stage
                                        Cursor errors_cursor = read_db.query("errors", new String[]{"found", "left_side", "right_side", "top_side", "bottom_side"}, "stage_id =? ", new String[]{stages_cursor.getInt(stages_cursor.getColumnIndex("_id")) + ""}, null, null, "_id ASC");
                                        if (errors_cursor != null) {
                                            if (errors_cursor.moveToFirst()) {
                                                do {
                                                    ContentValues error_cv = new ContentValues();
                                                    error_cv.put("stage_id", row_id);
                                                    error_cv.put("left_side", errors_cursor.getInt(errors_cursor.getColumnIndex("left_side")));
                                                    error_cv.put("right_side", errors_cursor.getInt(errors_cursor.getColumnIndex("right_side")));
                                                    error_cv.put("top_side", errors_cursor.getInt(errors_cursor.getColumnIndex("top_side")));
                                                    error_cv.put("bottom_side", errors_cursor.getInt(errors_cursor.getColumnIndex("bottom_side")));
                                                    error_cv.put("found", errors_cursor.getInt(errors_cursor.getColumnIndex("found")));
                                                    // on failure the inserted stage is removed again
                                                    if (write_db.insert("errors", "_id", error_cv) < 0) {
                                                        write_db.delete("stages", "_id = ? ", new String[]{row_id + ""});
                                                        break;
                                                    }
                                                } while (errors_cursor.moveToNext());
                                            }
                                            errors_cursor.close();
                                        }
                                    }
                                } else if (row_id > 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("found", 1);
                                    // Errors change only when the old stage had scored and a
                                    // matching stage id was found; a stage with score 0 keeps its
                                    // new errors as they are.
                                    if (score > 0 && stage_id >= 0) {
                                        if (completed == 1) {
                                            // mark all errors of a completed stage as found
                                            if (write_db.update("errors", values, "stage_id =? ", new String[]{stage_id + ""}) == 0 && (chapter_id == 5 || chapter_id == 4)) {
                                                // no errors yet: take them from the same image in chapter 1 or 2
                                                Cursor user_cursor = write_db.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?", new String[]{image_nr + "", (stage_chapter == 4 ? 1 : 2) + ""}, null, null, null);
                                                if (user_cursor != null) {
                                                    if (user_cursor.moveToFirst()) {
                                                        Cursor errors_cursor = write_db.query("errors", new String[]{"_id", "bottom_side", "left_side", "right_side", "top_side"}, "stage_id = ? ", new String[]{user_cursor.getInt(user_cursor.getColumnIndex("_id")) + ""}, null, null, "_id ASC");
                                                        if (errors_cursor != null) {
                                                            if (errors_cursor.moveToFirst()) {
                                                                do {
                                                                    ContentValues error_cv = new ContentValues();
                                                                    error_cv.put("found", 1);
                                                                    error_cv.put("top_side", errors_cursor.getInt(errors_cursor.getColumnIndex("top_side")));
                                                                    error_cv.put("bottom_side", errors_cursor.getInt(errors_cursor.getColumnIndex("bottom_side")));
                                                                    error_cv.put("left_side", errors_cursor.getInt(errors_cursor.getColumnIndex("left_side")));
                                                                    error_cv.put("right_side", errors_cursor.getInt(errors_cursor.getColumnIndex("right_side")));
                                                                    error_cv.put("stage_id", stage_id);
                                                                    write_db.insert("errors", "_id", error_cv);
                                                                } while (errors_cursor.moveToNext());
                                                            }
                                                            errors_cursor.close();
                                                        }
                                                    }
                                                    user_cursor.close();
                                                }
                                            }
                                        } else {
                                            // found state of the old stage's errors
                                            Cursor user_cursor = read_db.query("errors", new String[]{"_id", "found"}, "stage_id = ? ", new String[]{stages_cursor.getInt(stages_cursor.getColumnIndex("_id")) + ""}, null, null, "_id ASC");
                                            // errors of the matched stage in the new database
                                            Cursor errors_cursor = write_db.query("errors", new String[]{"_id"}, "stage_id = ? ", new String[]{stage_id + ""}, null, null, "_id ASC");
                                            // Both cursors are needed: the old one supplies found
                                            // flags in _id order, and the new one the rows to
                                            // update or, when copying, the positions.
                                            if (user_cursor != null && errors_cursor != null) {
                                                boolean copy_errors = false;
                                                if (errors_cursor.getCount() == 0 && (chapter_id == 5 || chapter_id == 4)) {
                                                    copy_errors = true;
                                                }
                                                
                                                // Nothing is done when the old stage had no errors,
                                                // or when the new stage has none and the chapter is
                                                // neither 4 nor 5.
                                                if (user_cursor.moveToFirst() && (errors_cursor.getCount() > 0 || copy_errors)) {
                                                    if (copy_errors) {
                                                        // take the error positions from the same image in chapter 1 or 2
                                                        Cursor stages_cursor1 = write_db.query("stages", new String[]{"_id"}, "image_nr = ? AND chapter_id = ?", new String[]{image_nr + "", (stage_chapter == 4 ? 1 : 2) + ""}, null, null, null);
                                                        if (stages_cursor1 != null) {
                                                            if (stages_cursor1.moveToFirst()) {
                                                                // The empty cursor of the new stage is replaced only
                                                                // when a source stage exists; otherwise it stays
                                                                // empty and the count check below skips copying.
                                                                errors_cursor.close();
                                                                errors_cursor = write_db.query("errors", new String[]{"_id", "bottom_side", "left_side", "right_side", "top_side"}, "stage_id = ? ", new String[]{stages_cursor1.getInt(stages_cursor1.getColumnIndex("_id")) + ""}, null, null, "_id ASC");
                                                            }
                                                            stages_cursor1.close();
                                                        }
                                                    }
                                                    
                                                    if (errors_cursor != null) {
                                                        if (errors_cursor.getCount() > 0) {
                                                            if (errors_cursor.moveToFirst()) {
                                                                do {
                                                                    if (copy_errors) {
                                                                        ContentValues error_cv = new ContentValues();
                                                                        error_cv.put("found", user_cursor.getInt(user_cursor.getColumnIndex("found")));
                                                                        error_cv.put("top_side", errors_cursor.getInt(errors_cursor.getColumnIndex("top_side")));
                                                                        error_cv.put("bottom_side", errors_cursor.getInt(errors_cursor.getColumnIndex("bottom_side")));
                                                                        error_cv.put("left_side", errors_cursor.getInt(errors_cursor.getColumnIndex("left_side")));
                                                                        error_cv.put("right_side", errors_cursor.getInt(errors_cursor.getColumnIndex("right_side")));
                                                                        error_cv.put("stage_id", stage_id);
                                                                        write_db.insert("errors", "_id", error_cv);
                                                                    } else if (user_cursor.getInt(user_cursor.getColumnIndex("found")) == 1) {
                                                                        write_db.update("errors", values, "_id =? ", new String[]{errors_cursor.getInt(errors_cursor.getColumnIndex("_id")) + ""});
                                                                    }
                                                                } while (user_cursor.moveToNext() && errors_cursor.moveToNext());
                                                            }
                                                        }
                                                    }
                                                }
                                                if (errors_cursor != null) {
                                                    errors_cursor.close();
                                                }
                                                user_cursor.close();
                                            }
                                        }
                                    }
                                }
                                
                                processed++;
                                // For more than 100 rows a percentage goes out every 100 rows and
                                // at the last row; smaller sets report once, at 100. Example: 250
                                // rows give -1, then 40, 80 and 100.
                                if ((count > 100 && processed % 100 == 0) || processed == count) {
                                    this.publishProgress((int) (((float) processed / (float) count) * 100.0f));
                                }
                            } while (stages_cursor.moveToNext());
                        }
                        stages_cursor.close();
                    }
                    // Reached only when every selected old stage was processed without an
                    // exception; otherwise endTransaction rolls all writes back.
                    write_db.setTransactionSuccessful();
                    copied = true;
                } catch (Throwable e) {
                    // The error is only printed, so the task still returns normally and
                    // onPostExecute still runs.
                    e.printStackTrace();
                } finally {
                    // The transaction must end before write_db is closed, and read_db is closed
                    // before its file may be deleted below.
                    write_db.endTransaction();
                    write_db.close();
                    read_db.close();
                    // the temporary database goes once its progress is copied; after a rollback
                    // it stays, as the only copy of that progress
                    String path = context.getDatabasePath("progress_temp").getPath();
                    File purge_file = new File(path) ;
                    if (copied && purge_file.exists()) {
                        purge_file.delete();
                    }
                    try {
                        // Failures while closing the helper are ignored so they cannot escape the
                        // finally block.
                        helper.close();
                    } catch (Throwable th) {
                    }
                }
            }
        }
        // The result is unused; onPostExecute only signals the listener.
        return null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        // Only the first value is forwarded.
        Integer[] numArr = values;
        super.onProgressUpdate(numArr);
        TaskCallback listener = this.listener;
        if (listener != null) {
            // Receives -1 for an indeterminate start on large sets, otherwise a percentage of at
            // most 100.
            listener.onProgress(numArr[0]);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        TaskCallback listener = this.listener;
        if (listener != null) {
            // Runs on the UI thread after doInBackground returns, also when nothing needed
            // migrating or the copy rolled back.
            listener.onFinished();
        }
        super.onPostExecute(obj);
    }
}
