/*
 * Receives progress percentages and a final completion signal from DatabaseMigrationTask.
 */
package app.diff.util;

public interface TaskCallback {

    void onFinished();

    void onProgress(int percent);
}
