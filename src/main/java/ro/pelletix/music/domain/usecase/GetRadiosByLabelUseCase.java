package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryRadios;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

/**
 * Loads the radios that carry one label from the local provider, ordered by their rank within that
 * label.
 */
public class GetRadiosByLabelUseCase extends UseCase<GetRadiosByLabelUseCase.RequestValues, GetRadiosByLabelUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetRadiosByLabelUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository, "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final GetRadiosByLabelUseCase.RequestValues values) {
        radiosRepository.query(getQuery(values.getRadioLabel()), new Repository.LoadItemsCallback<Radio>() {
            @Override
            public void onItemsLoaded(List items) {
                // A null list makes ResponseValue throw, while an empty list passes through as
                // success.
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
     * The label is bound through the ? placeholder rather than pasted into the selection, so
     * quotes in it cannot change the query. For label "x" the provider matches radios_label = 'x',
     * sorted by radios_label_rank ascending.
     */
    private QueryPayload getQuery(String radioLabel) {
        QueryPayload queryPayload = new QueryPayload(
                PelletixContract.Radios.CONTENT_URI,
                QueryRadios.PROJECTION,
                "radios_label =?",
                new String[]{radioLabel},
                "radios.radios_label_rank ASC"
        );
        return queryPayload;
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private String radioLabel;

        /**
         * The label is not checked and goes straight into the query arguments.
         */
        public RequestValues(String radioLabel) {
            this.radioLabel = radioLabel;
        }

        public String getRadioLabel() {
            return radioLabel;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final List<Radio> radioList;

        public ResponseValue(@NonNull List<Radio> radioList) {
            this.radioList = Preconditions.checkNotNull(radioList, "radioList cannot be null!");
        }

        public List<Radio> getRadioList() {
            return radioList;
        }
    }
}
