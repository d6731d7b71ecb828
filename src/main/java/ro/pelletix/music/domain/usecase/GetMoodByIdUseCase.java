/*
 * Loads a single mood as a Radio by its id. getQuery builds a QueryPayload against the Moods
 * content URI with QueryMoods.PROJECTION and an identifier selection, and radiosRepository.get
 * answers through GetItemCallback. A loaded item becomes a ResponseValue, while onDataNotAvailable
 * becomes a bare onError.
 */
package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryMoods;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

public class GetMoodByIdUseCase extends UseCase<GetMoodByIdUseCase.RequestValues,
        GetMoodByIdUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetMoodByIdUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository,
                "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        radiosRepository.get(getQuery(values.getMoodId()), new Repository.GetItemCallback<Radio>() {
            @Override
            public void onItemLoaded(Radio item) {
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
     * The id is bound as a selection argument rather than concatenated into the selection text.
     * The trailing null leaves the last QueryPayload argument unset, where GetMoodRadiosUseCase
     * passes a rank ordering.
     */
    private QueryPayload getQuery(String moodId) {
        return new QueryPayload(PelletixContract.Moods.CONTENT_URI, QueryMoods.PROJECTION,
                "identifier =?", new String[]{moodId}, null);
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private String moodId;

        public RequestValues(String moodId) {
            this.moodId = moodId;
        }

        public String getMoodId() {
            return moodId;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final Radio mood;

        /**
         * There is no null check on mood, unlike the list response in GetMoodRadiosUseCase. The
         * item is stored exactly as the repository delivered it.
         */
        public ResponseValue(Radio mood) {
            this.mood = mood;
        }

        public Radio getMood() {
            return mood;
        }
    }
}
