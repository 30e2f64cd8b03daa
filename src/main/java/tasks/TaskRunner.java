package tasks;

import android.os.AsyncTask;

import background.BackgroundTasks;

/**
 * Starts an AsyncTask on the shared background executor.
 */
public final class TaskRunner {
    public static void run(AsyncTask task, Object[] args) {
        task.executeOnExecutor(BackgroundTasks.executor, args);
    }
}
