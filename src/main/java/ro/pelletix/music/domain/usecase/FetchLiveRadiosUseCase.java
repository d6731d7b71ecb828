/*
 * Fetches live radios through fetchLiveRadios on the radios repository and relays the outcome. On
 * success, the int state reported by the repository is wrapped in a ResponseValue and passed to
 * onSuccess. On error, the use-case callback's onError is called. The RequestValues carrying
 * forceSync go to the repository unchanged, and nothing here branches on the flag.
 */
package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

public class FetchLiveRadiosUseCase extends UseCase<FetchLiveRadiosUseCase.RequestValues,
        FetchLiveRadiosUseCase.ResponseValue> {

    private final RadiosRepository mRadiosRepository;

    /**
     * checkNotNull rejects a null repository immediately with a NullPointerException.
     */
    public FetchLiveRadiosUseCase(@NonNull RadiosRepository mRadiosRepository) {
        this.mRadiosRepository = Preconditions.checkNotNull(mRadiosRepository,
                "mRadiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        mRadiosRepository.fetchLiveRadios(new Repository.FetchDataCallback() {
            @Override
            public void onSuccess(int state) {
                ResponseValue responseValue = new ResponseValue(state);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onError() {
                getUseCaseCallback().onError();
            }
        }, values);
    }

    public static final class RequestValues implements UseCase.RequestValues {

        boolean forceSync;

        public RequestValues(boolean forceSync) {
            this.forceSync = forceSync;
        }

        public boolean isForceSync() {
            return forceSync;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        /**
         * State is the only payload; no radio data is returned through this response.
         */
        private final int state;

        public ResponseValue(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
