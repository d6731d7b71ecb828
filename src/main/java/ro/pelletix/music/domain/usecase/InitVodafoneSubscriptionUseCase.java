package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import org.json.me.JSONObject;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * Starts a subscription through the offers repository and returns the transaction id it receives.
 */
public class InitVodafoneSubscriptionUseCase extends UseCase<InitVodafoneSubscriptionUseCase.RequestValues, InitVodafoneSubscriptionUseCase.ResponseValue>{
    private final OffersRepository mRepository;


    public InitVodafoneSubscriptionUseCase(@NonNull OffersRepository offersRepository) {
        this.mRepository = Preconditions.checkNotNull(offersRepository, "OffersRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        mRepository.initVodafoneSubscription(new Repository.PostDataWithResponseCallback<String, String>() {
            @Override
            public void onSuccess(String data) {
                // On success the error field is the empty string, not null.
                ResponseValue responseValue = new ResponseValue(data, "");
                getUseCaseCallback().onSuccess(responseValue);
            }

            // An error reported with a message is delivered through onSuccess, so callers must
            // check getError(). Only the no-argument onError reaches the use case error path.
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
        String mTransactionId;
        String mError;
        public ResponseValue(String transactionId, String error){
            mTransactionId = transactionId;
            mError = error;
        }
        /**
         * Leaves the transaction id null, which is how a reported error differs from a success.
         */
        public ResponseValue(String error){
            mError = error;
        }

        public String getTransactionId() {
            return mTransactionId;
        }
        public String getError() {
            return mError;
        }
    }
}
