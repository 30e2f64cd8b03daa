/*
 * Background task that writes a fetched chapter's levels into the stages and diffs tables through
 * a ContentResolver. It then passes the same request to onChapterUpdated on the UI thread. With
 * refresh false, it inserts new stage rows, locking and ordering each by chapter. With refresh
 * true, it rewrites existing rows, keeps their progress, and replaces their diffs. Diff rows for
 * all levels are gathered and bulk-inserted at the end. After a chapter 1 insert, it unlocks
 * stages until 20 unfinished stages are open. Exceptions inside saveChapter are swallowed, so the
 * callback still fires after a partial write.
 */
package tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.LinkedList;

import data.ChaptersContract;
import data.DiffsContract;
import data.StagesContract;
import image.fetch.ImageLoader;

public final class SaveChapterTask extends AsyncTask {


    /**
     * May be null; onPostExecute checks before calling it.
     */
    public final MidnightFragment.TaskCallbacks callbacks;

    public SaveChapterTask(MidnightFragment.TaskCallbacks taskCallbacks) {
        this.callbacks = taskCallbacks;
    }


    @Override
    public final void onPreExecute() {


    }


    @Override
    public final Object doInBackground(Object... objects) {
        // Arguments, in order: fetch request, refresh flag, context, days since the day start. Wrong types
        // or fewer than four arguments throw here, outside the try.
        ImageLoader.FetchRequest fetchRequest = (ImageLoader.FetchRequest) objects[0];
        Boolean refresh = (Boolean) objects[1];
        Context context = (Context) objects[2];
        Long daysSinceStart = (Long) objects[3];
        try {
            saveChapter(context.getContentResolver(), fetchRequest, refresh, daysSinceStart);
        } catch (Throwable unused) {
        }
        // The request is returned even if saving failed, so the callback always runs.
        return fetchRequest;
    }


    @Override
    public final void onPostExecute(Object obj) {
        // Runs on the UI thread after doInBackground.
        ImageLoader.FetchRequest fetchRequest = (ImageLoader.FetchRequest) obj;
        try {
            MidnightFragment.TaskCallbacks taskCallbacks = callbacks;
            if (taskCallbacks != null) {
                taskCallbacks.onChapterUpdated(fetchRequest);
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Locks on this task instance only. It does nothing when the request, the resolver or the
     * levels array is null.
     */
    public final synchronized void saveChapter(ContentResolver contentResolver, ImageLoader.FetchRequest fetchRequest, Boolean refresh, Long daysSinceStart) {
        Cursor cursor;
        if (!(fetchRequest == null || contentResolver == null || fetchRequest.levels == null)) {
            LinkedList diffRows = new LinkedList();
            ContentValues chapterValues = new ContentValues();
            // The chapter row's image count is set to the request's endIndex before any stage is
            // written.
            chapterValues.put("no_images", Integer.valueOf(fetchRequest.endIndex));
            contentResolver.update(ChaptersContract.CONTENT_URI, chapterValues, "chapter_id=?", new String[]{fetchRequest.chapter + ""});
            for (int i = 0; i < fetchRequest.levels.length; i++) {
                // Stays true for chapters other than 2 and 3, so chapter 1 stages are inserted
                // locked and opened only by the unlock loop below.
                boolean locked = true;
                ContentValues stageValues = new ContentValues();
                if (refresh.booleanValue()) {
                    // In refresh mode, columns 0 to 8 are read here and later fetched by index to
                    // carry progress into the rewritten row.
                    cursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"_id", "score", "completed", "wascompleted", "no_hearts", "no_hints", "locked", "order_id", "time_spent"}, "image_nr=? AND chapter_id = ? ", new String[]{fetchRequest.levels[i].id + "", fetchRequest.chapter + ""}, null);
                } else {
                    cursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"_id"}, "image_nr=? AND chapter_id = ? ", new String[]{fetchRequest.levels[i].id + "", fetchRequest.chapter + ""}, null);
                }
                boolean hasRow = false;
                // Skips stages that already exist on insert, and missing ones on refresh
                if (cursor != null) {
                    hasRow = cursor.moveToFirst();
                    // Outcomes: an insert with no row proceeds, a refresh with a row proceeds, and
                    // an insert over an existing row is skipped unless the chapter is 3. A null
                    // cursor always proceeds.
                    if (!hasRow || refresh.booleanValue()) {
                        if (refresh.booleanValue() && !hasRow) {
                            cursor.close();
                            continue;
                        }
                    } else if (fetchRequest.chapter != 3) {
                        cursor.close();
                        continue;
                    } else {
                        // For chapter 3, an existing stage is added again unless the first _count
                        // value exceeds daysSinceStart + 10. With daysSinceStart = 5, a value of 16 skips it.
                        Cursor countCursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"_count"}, "chapter_id = ? ", new String[]{fetchRequest.chapter + ""}, null);
                        if (countCursor != null) {
                            if (countCursor.moveToFirst() && daysSinceStart + 10 < ((long) countCursor.getInt(0))) {
                                cursor.close();
                                countCursor.close();
                                continue;
                            }
                            countCursor.close();
                        }
                    }
                }
                // Ordinary chapters order stages by their image id.
                int orderId = fetchRequest.levels[i].id;
                if (fetchRequest.chapter == 2) {
                    // Example: level id 4 gives order 41. The stage is unlocked only if chapter 1
                    // has an unlocked stage with order_id 40.
                    int chapterOrder = fetchRequest.levels[i].id * 10 + 1;
                    Cursor lockCursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"locked"}, "locked = ? AND chapter_id =? AND order_id =? ", new String[]{"0", "1", (chapterOrder - 1) + ""}, "order_id DESC,image_nr DESC LIMIT 1");
                    locked = (lockCursor == null || !lockCursor.moveToFirst());
                    if (lockCursor != null) {
                        lockCursor.close();
                    }
                    orderId = chapterOrder;
                } else if (fetchRequest.chapter == 3) {
                    locked = false;
                    // Chapter 3 stages are always open and go after the highest existing chapter 3
                    // order. For example, a highest order of 7 gives 8, and no stages give 0.
                    Cursor orderCursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"order_id"}, "chapter_id =? ", new String[]{"3"}, "order_id DESC,image_nr DESC LIMIT 1");
                    orderId = (orderCursor == null || !orderCursor.moveToFirst()) ? 0 : orderCursor.getInt(orderCursor.getColumnIndex("order_id")) + 1;
                    if (orderCursor != null) {
                        orderCursor.close();
                    }
                }
                stageValues.put("image_nr", Integer.valueOf(fetchRequest.levels[i].id));
                // max is the number of difference points in the level.
                stageValues.put("max", Integer.valueOf(fetchRequest.levels[i].points.length));
                // Progress columns come from the existing row only in refresh mode with a cursor;
                // otherwise they start at 0 or at the computed lock and order. completed is set to
                // -2 in both modes.
                stageValues.put("score", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? 0 : cursor.getInt(1)));
                stageValues.put("completed", -2);
                stageValues.put("wascompleted", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? 0 : cursor.getInt(3)));
                stageValues.put("no_hearts", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? 0 : cursor.getInt(4)));
                stageValues.put("no_hints", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? 0 : cursor.getInt(5)));
                stageValues.put("locked", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? (locked ? 1 : 0) : cursor.getInt(6)));
                stageValues.put("order_id", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? orderId : cursor.getInt(7)));
                stageValues.put("time_spent", Integer.valueOf((!refresh.booleanValue() || cursor == null) ? 0 : cursor.getInt(8)));
                stageValues.put("chapter_id", Integer.valueOf(fetchRequest.chapter));
                int stageId = 0;
                if (!refresh.booleanValue()) {
                    Uri insert = contentResolver.insert(StagesContract.CONTENT_URI, stageValues);
                    // The new row id is the last segment of the returned URI. A non-numeric
                    // segment throws, which ends saveChapter before the bulk insert.
                    if (!(insert == null || insert.getLastPathSegment() == null)) {
                        stageId = Integer.parseInt(insert.getLastPathSegment());
                    }
                } else {
                    if (cursor != null) {
                        stageId = cursor.getInt(0);
                    } else {
                        // Without a cursor the stage is unknown: id 0 matches no row.
                        stageId = 0;
                    }
                    // The stage's old diffs are removed before new ones are queued, so refreshing
                    // does not duplicate points.
                    contentResolver.delete(DiffsContract.CONTENT_URI, "stage_id =? ", new String[]{stageId + ""});
                    contentResolver.update(StagesContract.CONTENT_URI, stageValues, "_id =? ", new String[]{stageId + ""});
                }
                // An id of 0, from a failed insert or a refresh without a cursor, queues no diffs.
                if (stageId > 0) {
                    for (int j = 0; j < fetchRequest.levels[i].points.length; j++) {
                        ContentValues diffValues = new ContentValues();
                        diffValues.put("stage_id", Integer.valueOf(stageId));
                        diffValues.put("left_side", Integer.valueOf(fetchRequest.levels[i].points[j].x1));
                        diffValues.put("right_side", Integer.valueOf(fetchRequest.levels[i].points[j].x2));
                        diffValues.put("top_side", Integer.valueOf(fetchRequest.levels[i].points[j].y1));
                        diffValues.put("bottom_side", Integer.valueOf(fetchRequest.levels[i].points[j].y2));
                        diffValues.put("found", 0);
                        diffRows.add(diffValues);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A single bulk insert covers the diffs of every level written in this call.
            contentResolver.bulkInsert(DiffsContract.CONTENT_URI, (ContentValues[]) diffRows.toArray(new ContentValues[diffRows.size()]));
            // Only new chapter 1 data triggers unlocking.
            if (!refresh.booleanValue() && fetchRequest.chapter == 1) {
                Cursor openCursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"_id", "image_nr", "order_id"}, "wascompleted=?  AND locked=? AND chapter_id =? ", new String[]{"0", "0", fetchRequest.chapter + ""}, null);
                // Example: 14 open unfinished stages give 6 unlock passes; 20 or more give none.
                int count = 20 - openCursor.getCount();
                openCursor.close();
                // Unlocks the next locked stages until 20 unfinished ones are open
                for (int k = 0; k < count; k++) {
                    // Each pass picks the locked chapter 1 stage with the lowest order_id, then
                    // the lowest image_nr.
                    Cursor nextCursor = contentResolver.query(StagesContract.CONTENT_URI, new String[]{"_id", "image_nr", "order_id"}, "locked = ? AND chapter_id =? ", new String[]{"1", fetchRequest.chapter + ""}, "order_id ASC,image_nr ASC LIMIT 1");
                    if (nextCursor != null && nextCursor.moveToFirst()) {
                        ContentValues unlockValues = new ContentValues();
                        unlockValues.put("locked", 0);
                        contentResolver.update(StagesContract.CONTENT_URI, unlockValues, "_id = ? ", new String[]{nextCursor.getInt(0) + ""});
                        // Unlocking a stage whose image_nr is a multiple of 10, such as 30, also
                        // unlocks chapter 2 rows whose order_id equals that stage's order_id.
                        if (nextCursor.getInt(1) % 10 == 0) {
                            contentResolver.update(StagesContract.CONTENT_URI, unlockValues, "order_id = ? AND chapter_id =? ", new String[]{nextCursor.getInt(2) + "", "2"});
                        }
                    } else if (nextCursor != null) {
                        nextCursor.close();
                        return;
                    }
                    if (nextCursor != null) {
                        nextCursor.close();
                    }
                }
            }
        }
    }
}
