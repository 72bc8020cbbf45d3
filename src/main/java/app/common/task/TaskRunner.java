package app.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on its own background thread and hands each result (or failure)
 * to the task's callback on the main thread.
 */
public class TaskRunner {

    /** The outcome of one task, delivered on the main thread. */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailed(Throwable e);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void execute(final Callable<T> task, final Callback<T> callback) {
        executor.execute(() -> {
            try {
                final T result = task.call();
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(result));
                }
            } catch (final Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onFailed(e));
                }
            }
        });
    }
}
