package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.model.retrofit.Offer;

/**
 * Fetches the offers for a user action. Unlike the radio use cases, it builds no query; the whole
 * request object goes to the repository.
 */
public class GetOffersUseCase extends UseCase<GetOffersUseCase.RequestValues, GetOffersUseCase.ResponseValue> {
    private final OffersRepository repository;

    public GetOffersUseCase(@NonNull OffersRepository repository) {
        this.repository = Preconditions.checkNotNull(repository, "offersRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        repository.fetchOffers(values, new Repository.LoadItemsCallback<Offer>() {
            @Override
            public void onItemsLoaded(List<Offer> items) {
                ResponseValue responseValue = new ResponseValue(items);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        String userAction;

        /**
         * The action is stored as given, and null is not rejected.
         */
        public RequestValues(String userAction) {
            this.userAction = userAction;
        }

        public String getUserAction() {
            return userAction;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final List<Offer> offers;

        /**
         * Unlike the radio use cases, a null list is accepted here, so getOffers may return null.
         */
        public ResponseValue(List<Offer> offers) {
            this.offers = offers;
        }

        public List<Offer> getOffers() {
            return offers;
        }
    }
}
