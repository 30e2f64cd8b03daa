package tasks;

/**
 * Work for background.BackgroundTasks: run() on a worker thread, onResult() with its value on the
 * main thread.
 */
public interface AsyncLoadTask<T> {
    T run();

    void onResult(T result);
}
