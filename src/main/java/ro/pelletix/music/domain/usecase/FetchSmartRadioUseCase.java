/*
 * Calls fetchPersonalizedRadio on the radios repository and maps its two outcomes onto the
 * use-case callback. onSuccess receives a ResponseValue wrapping the int state, and onError is
 * forwarded with no error detail. RequestValues, including forceSync, is passed to the repository
 * as is, with no branching on it here.
 */
package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * Fetches the personalized radio through the radios repository.
 */
public class FetchSmartRadioUseCase extends UseCase<FetchSmartRadioUseCase.RequestValues,
        FetchSmartRadioUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    /**
     * checkNotNull throws a NullPointerException with the given message for a null repository, so
     * construction fails instead of a later execution.
     */
    public FetchSmartRadioUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository,
                "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        radiosRepository.fetchPersonalizedRadio(new Repository.FetchDataCallback() {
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
         * The int state as reported by the repository is the whole result. No radio is delivered
         * through it.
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
