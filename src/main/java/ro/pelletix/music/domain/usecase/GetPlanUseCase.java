package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * Asks the repository for the plan. The outcome is only success or failure; no plan data comes
 * back through this use case.
 */
public class GetPlanUseCase extends UseCase<GetPlanUseCase.RequestValues, GetPlanUseCase.ResponseValue> {

    private final OffersRepository mRepository;


    public GetPlanUseCase(@NonNull OffersRepository offersRepository) {
        this.mRepository = Preconditions.checkNotNull(offersRepository, "offersRepository cannot be null!");
    }


    @Override
    protected void executeUseCase(final GetPlanUseCase.RequestValues values) {
        mRepository.getPlan(new Repository.PostDataCallback() {
            @Override
            public void onSuccess() {
                ResponseValue responseValue = new ResponseValue();
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onError() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
    }

    /**
     * Carries no fields. Receiving it only signals that the repository call succeeded.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {


    }
}
