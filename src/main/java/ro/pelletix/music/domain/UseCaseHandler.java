/*
 * Ties a use case, its request and the caller's callback together, hands the work to a scheduler,
 * and routes the result back through that same scheduler. execute stores the request and a
 * wrapping callback on the use case before queuing it, so the worker thread finds both when run()
 * starts. When the subclass reports, the wrapper calls back into this handler, which asks the
 * scheduler to deliver the result.
 */
package ro.pelletix.music.domain;

/**
 * Runs use cases through a {@link UseCaseScheduler}: the work off the main thread, the callbacks
 * on it.
 */
public class UseCaseHandler {

    private static UseCaseHandler sInstance;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    /**
     * Built on the first call with the thread-pool scheduler. It is synchronized so that
     * concurrent first calls share one instance. The public constructor lets a different scheduler
     * be supplied instead.
     */
    public static synchronized UseCaseHandler getInstance() {
        if (sInstance == null) {
            sInstance = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return sInstance;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        // Both setters must run before scheduling: run() on the worker reads the stored request,
        // and the subclass fetches the stored callback. These values live on the use case object
        // itself.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<R>(callback, this));
        mUseCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                useCase.run();
            }
        });
    }

    private <V extends UseCase.ResponseValue> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.onError(useCaseCallback);
    }

    /**
     * Hands the use case's result to the scheduler, which delivers it on the main thread.
     */
    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue>
            implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            mCallback = callback;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            // The caller's callback is not invoked here; it is passed to the scheduler, which
            // decides the thread it runs on.
            mUseCaseHandler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError() {
            mUseCaseHandler.notifyError(mCallback);
        }
    }
}
