/*
 * Implements both halves of the scheduler. execute queues work on a shared pool, while
 * notifyResponse and onError post the callback to the main looper, so callbacks run on the main
 * thread in the order they were posted.
 */
package ro.pelletix.music.domain;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases on a fixed pool of worker threads (more wait in its queue) and posts their
 * results to the main looper.
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    /**
     * At most four use cases run at once; any further ones wait in the pool's unbounded queue.
     */
    private static final int POOL_SIZE = 4;

    /**
     * Bound to the main looper at construction, so the scheduler may be built on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    @Override
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onError();
            }
        });
    }
}
