package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import org.json.me.JSONObject;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * Sends a purchase event with the given parameters. The response holds only an optional error
 * message.
 */
public class LogPurchaseUseCase extends UseCase<LogPurchaseUseCase.RequestValues, LogPurchaseUseCase.ResponseValue> {

    private final OffersRepository mRepository;


    public LogPurchaseUseCase(@NonNull OffersRepository offersRepository) {
        this.mRepository = Preconditions.checkNotNull(offersRepository, "OffersRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        mRepository.logPurchaseEvent(new Repository.PostDataWithErrorCallback<String>() {
            @Override
            public void onSuccess() {
                ResponseValue responseValue = new ResponseValue();
                getUseCaseCallback().onSuccess(responseValue);
            }

            // An error reported with a message still arrives through onSuccess, so callers must
            // read getError(). onError fires only for failures without a message.
            @Override
            public void onError(String error) {
                ResponseValue responseValue = new ResponseValue(error);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onError() {
                getUseCaseCallback().onError();
            }
        }, values);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        JSONObject mParams;

        public RequestValues(JSONObject params){
            mParams = params;
        }
        public JSONObject getParams() {
            return mParams;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        String mError;

        /**
         * Leaves the error null, which marks a purchase that was logged.
         */
        public ResponseValue() {
        }

        public ResponseValue(String error){
            mError = error;
        }
        public String getError() {
            return mError;
        }
    }
}
