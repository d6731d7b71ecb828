package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import org.json.me.JSONObject;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * Validates a subscription with the given parameters and payment method. The response holds only
 * an optional error message.
 */
public class ValidateSubscriptionUseCase extends UseCase<ValidateSubscriptionUseCase.RequestValues, ValidateSubscriptionUseCase.ResponseValue> {

    private final OffersRepository mRepository;


    public ValidateSubscriptionUseCase(@NonNull OffersRepository offersRepository) {
        this.mRepository = Preconditions.checkNotNull(offersRepository, "OffersRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        mRepository.validateSubscription(new Repository.PostDataWithErrorCallback<String>() {
            @Override
            public void onSuccess() {
                ResponseValue responseValue = new ResponseValue();
                getUseCaseCallback().onSuccess(responseValue);
            }

            // An error that comes with a message is returned through onSuccess, so callers must
            // check getError() for null. onError is only for failures with no message.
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
        String mPaymentMethod;
        /**
         * Defaults to the empty string, so getToken never returns null when the two-argument
         * constructor is used.
         */
        String token = "";

        public RequestValues(JSONObject params, String paymentMethod){
            mParams = params;
            mPaymentMethod = paymentMethod;
        }

        /**
         * Use this form when the payment method needs a token. A null passed here replaces the
         * empty default.
         */
        public RequestValues(JSONObject params, String paymentMethod, String token){
            mParams = params;
            mPaymentMethod = paymentMethod;
            this.token = token;
        }

        public JSONObject getParams() {
            return mParams;
        }
        public String getPaymentMethod() {
            return mPaymentMethod;
        }
        public String getToken() {
            return  token;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        String mError;

        public ResponseValue() {
        }

        public ResponseValue(String error) {
            this.mError = error;
        }

        public String getError() {
            return mError;
        }
    }
}
