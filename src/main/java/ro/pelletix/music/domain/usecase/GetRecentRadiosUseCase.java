package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryRecentRadios;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

/**
 * Loads the recently played radios from their own provider table, not the main radios table,
 * ordered by that table's rank.
 */
public class GetRecentRadiosUseCase extends UseCase<GetRecentRadiosUseCase.RequestValues, GetRecentRadiosUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetRecentRadiosUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository, "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final GetRecentRadiosUseCase.RequestValues values) {
        radiosRepository.query(getQuery(), new Repository.LoadItemsCallback<Radio>() {
            @Override
            public void onItemsLoaded(List items) {
                // ResponseValue rejects null, so a null list from the repository throws here
                // rather than reaching onSuccess.
                ResponseValue responseValue = new ResponseValue(items);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }

    private QueryPayload getQuery() {
        // With no selection, every row in the recent table is returned. Ascending rank puts the
        // lowest rank first.
        QueryPayload queryPayload = new QueryPayload(
                PelletixContract.RecentRadios.CONTENT_URI,
                QueryRecentRadios.PROJECTION,
                null,
                null,
                "radio_recent.rank ASC"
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
