/*
 * Runs use-case work through execute. Results go to a UseCaseCallback, either as a response value
 * through notifyResponse or as a failure through onError.
 */
package ro.pelletix.music.domain;

public interface UseCaseScheduler {

    public abstract void execute(Runnable runnable);

    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> useCaseCallback);

    public <V extends UseCase.ResponseValue> void onError(
            final UseCase.UseCaseCallback<V> useCaseCallback);
}
