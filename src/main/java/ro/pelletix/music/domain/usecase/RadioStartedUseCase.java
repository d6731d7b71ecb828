package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.sync.responses.BaseResponse;
import ro.pelletix.music.util.LogUtils;

/**
 * Reports that a radio has started playing. It uses a Retrofit callback directly instead of a
 * repository callback.
 */
public class RadioStartedUseCase extends UseCase<RadioStartedUseCase.RequestValues, RadioStartedUseCase.ResponseValue> {
    private final RadiosRepository mRepository;

    private static final String TAG = "RadioStartedUseCase";


    public RadioStartedUseCase(@NonNull RadiosRepository mRadiosRepository) {
        this.mRepository = Preconditions.checkNotNull(mRadiosRepository, "RadiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        mRepository.callRadioStarted(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // A non-success HTTP status still lands in onResponse, so it has to be checked
                // here. It becomes a plain error.
                if (response.isSuccess()){
                    LogUtils.LOGE(TAG, "Radio started call succeeded");
                    ResponseValue responseValue = new ResponseValue();
                    getUseCaseCallback().onSuccess(responseValue);
                } else {
                    getUseCaseCallback().onError();
                    LogUtils.LOGE(TAG, "Radio started call failed");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                getUseCaseCallback().onError();
                LogUtils.LOGE(TAG, "Radio started call failed "+t.getMessage());
            }
        }, values);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String mRadioId;

        public RequestValues(String radioId) {
            this.mRadioId = radioId;
        }

        public String getRadioId() {
            return mRadioId;
        }
    }

    /**
     * Carries no data. Success only means the server accepted the call.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

    }
}
