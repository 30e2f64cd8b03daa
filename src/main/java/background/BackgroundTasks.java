package background;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import tasks.AsyncLoadTask;

/**
 * Runs tasks off the main thread: run() on a worker, then onResult() on the main thread.
 */
public final class BackgroundTasks {
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    public static void execute(final AsyncLoadTask task) {
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                return task.run();
            }

            @Override
            protected void onPostExecute(Object result) {
                task.onResult(result);
            }
        }.executeOnExecutor(executor);
    }
}
