package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryMoods;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

/**
 * Loads every mood radio from the local content provider, ordered by rank, and returns them as one
 * list.
 */
public class GetMoodsUseCase extends UseCase<GetMoodsUseCase.RequestValues, GetMoodsUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetMoodsUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository, "radiosRepository cannot be null!");
    }


    @Override
    protected void executeUseCase(final GetMoodsUseCase.RequestValues values) {
        radiosRepository.query(getQuery(), new Repository.LoadItemsCallback<Radio>() {
            @Override
            public void onItemsLoaded(List items) {
                // ResponseValue rejects a null list, so a repository passing null here throws
                // instead of reporting success.
                ResponseValue responseValue = new ResponseValue(items);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }

    /**
     * With no selection or arguments, every mood row is returned. Ascending rank puts rank 1
     * before rank 2.
     */
    private QueryPayload getQuery() {
        QueryPayload queryPayload = new QueryPayload(
                PelletixContract.Moods.CONTENT_URI,
                QueryMoods.PROJECTION,
                null,
                null,
                "moods.rank ASC"
        );
        return queryPayload;
    }

    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final List<Radio> radioList;

        public ResponseValue(@NonNull List<Radio> radioList) {
            this.radioList = Preconditions.checkNotNull(radioList, "radioList cannot be null!");
        }

        public List<Radio> getRadioList() {
            return this.radioList;
        }
    }
}
