/*
 * Background task that clears a negative completed value on one stage, then reports the stage's
 * request to the callbacks on the UI thread. SaveChapterTask writes new stage rows with completed
 * set to -2, and this task turns such rows back to 0. It has no effect on rows whose completed
 * value is 0 or higher.
 */
package tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import data.StagesContract;
import image.fetch.ImageLoader;

public final class ResetImageTask extends AsyncTask {
    public final MidnightFragment.TaskCallbacks callbacks;

    public ResetImageTask(MidnightFragment.TaskCallbacks taskCallbacks, Context context) {
        callbacks = taskCallbacks;
        // Sets a value on a fresh ThreadLocal that nothing else reads.
        new ThreadLocal<Context>().set(context);
    }

    @Override
    public final Object doInBackground(Object... objects) {
        // Expects the image request and then a content resolver. The request's imageNr and chapter
        // select the stage by image number and chapter.
        ImageLoader.ImageRequest imageRequest = (ImageLoader.ImageRequest) objects[0];
        ContentResolver contentResolver = (ContentResolver) objects[1];
        ContentValues contentValues = new ContentValues();
        contentValues.put("completed", 0);
        // Selection arguments are built by string concatenation; the last argument, "0", limits
        // the update to rows with a negative completed value.
        contentResolver.update(StagesContract.CONTENT_URI, contentValues, "image_nr = ? AND chapter_id= ?  AND completed < ? ", new String[]{imageRequest.imageNr + "", imageRequest.chapter + "", "0"});
        return imageRequest;
    }

    @Override
    public final void onPostExecute(Object obj) {
        // Runs on the UI thread and receives what doInBackground returned.
        ImageLoader.ImageRequest imageRequest = (ImageLoader.ImageRequest) obj;
        if (callbacks != null) {
            callbacks.onItemReset(imageRequest);
        }
    }
}
