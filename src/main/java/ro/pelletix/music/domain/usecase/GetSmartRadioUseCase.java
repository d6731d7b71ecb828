package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryRadios;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

/**
 * Fetches the single radio labelled "radiosmart" and returns it as the personal radio.
 */
public class GetSmartRadioUseCase extends UseCase<GetSmartRadioUseCase.RequestValues, GetSmartRadioUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetSmartRadioUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository, "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final GetSmartRadioUseCase.RequestValues values) {
        // Uses get rather than query, so one item comes back. If the radio is absent,
        // onDataNotAvailable reports a plain error.
        radiosRepository.get(getQuery(), new Repository.GetItemCallback<Radio>() {
            @Override
            public void onItemLoaded(Radio item) {
                // A null item makes ResponseValue throw instead of reporting success.
                ResponseValue responseValue = new ResponseValue(item);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }

    /**
     * No sort order is given, so nothing here decides which row wins if several rows carry the
     * label.
     */
    private QueryPayload getQuery() {
        QueryPayload queryPayload = new QueryPayload(
                PelletixContract.Radios.CONTENT_URI,
                QueryRadios.PROJECTION,
                "radios_label =?",
                new String[]{"radiosmart"},
                null
        );
        return queryPayload;
    }

    public static final class RequestValues implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final Radio personalRadio;

        public ResponseValue(@NonNull Radio personalRadio) {
            this.personalRadio = Preconditions.checkNotNull(personalRadio, "personalRadio cannot be null!");
        }

        public Radio getPersonalRadio() {
            return personalRadio;
        }
    }
}
