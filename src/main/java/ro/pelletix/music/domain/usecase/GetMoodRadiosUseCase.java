/*
 * Builds a query for one mood's radios, runs it through radiosRepository.query, and maps the
 * result to the use-case callback. A loaded list becomes a ResponseValue, while onDataNotAvailable
 * becomes onError with no payload. Each execution builds a fresh QueryPayload from the current
 * RequestValues, so nothing is cached between runs.
 */
package ro.pelletix.music.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.QueryRadiosMood;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;

/**
 * Loads the radios that belong to a mood by querying the radios_mood
 * table, ordered by rank.
 */
public class GetMoodRadiosUseCase extends UseCase<GetMoodRadiosUseCase.RequestValues,
        GetMoodRadiosUseCase.ResponseValue> {

    private final RadiosRepository radiosRepository;

    public GetMoodRadiosUseCase(@NonNull RadiosRepository radiosRepository) {
        this.radiosRepository = Preconditions.checkNotNull(radiosRepository,
                "radiosRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        radiosRepository.query(getQuery(values.getMoodId()),
                new Repository.LoadItemsCallback<Radio>() {
                    @Override
                    public void onItemsLoaded(List<Radio> items) {
                        ResponseValue responseValue = new ResponseValue(items);
                        getUseCaseCallback().onSuccess(responseValue);
                    }

                    @Override
                    public void onDataNotAvailable() {
                        getUseCaseCallback().onError();
                    }
                });
    }

    private QueryPayload getQuery(String moodId) {
        // For moodId "x", the repository receives selection "mood_identifier =?" with arguments
        // ["x"] and ordering "radios_mood.rank ASC", so the lowest rank comes first. The id is
        // bound as an argument, not spliced into the selection text.
        return new QueryPayload(PelletixContract.RadiosMood.CONTENT_URI, QueryRadiosMood.PROJECTION,
                "mood_identifier =?", new String[]{moodId},
                "radios_mood.rank ASC");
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

        private final List<Radio> radioList;

        public ResponseValue(@NonNull List<Radio> radioList) {
            // A null list from the repository throws a NullPointerException here, inside
            // onItemsLoaded, before onSuccess is reached. An empty list passes the check and is
            // reported as success.
            this.radioList = Preconditions.checkNotNull(radioList, "radioList cannot be null!");
        }

        public List<Radio> getRadioList() {
            return radioList;
        }
    }
}
