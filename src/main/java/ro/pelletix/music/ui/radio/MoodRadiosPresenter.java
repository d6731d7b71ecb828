/*
 * Drives the mood radios screen: on first attach it starts a moods sync and reads the mood id,
 * then loads the mood (by id until a titled mood is held) and its radios, pushing cover, title,
 * description and list to the view. Every use case runs through the shared handler with callbacks.
 * A failure or empty result leads to one forced sync, and after that further failures only end the
 * refresh indicator. Radio clicks start a radio and record where it was played from in the shared
 * Quicklist, while player and connection errors clear that radio state and pause playback.
 */
package ro.pelletix.music.ui.radio;

import android.content.res.Configuration;
import android.view.View;

import java.util.List;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.FetchMoodsUseCase;
import ro.pelletix.music.domain.usecase.GetMoodByIdUseCase;
import ro.pelletix.music.domain.usecase.GetMoodRadiosUseCase;
import ro.pelletix.music.domain.usecase.RadioStartedUseCase;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class MoodRadiosPresenter implements MoodRadiosContract.Presenter {

    private static final String TAG ="MoodRadiosPresenter" ;
    private final RadioStartedUseCase mRadioStartedUseCase;
    private List<Radio> mMoodRadios;
    private String mMoodId;
    private UseCaseHandler mUseCaseHandler;
    private GetMoodByIdUseCase mGetMoodByIdUseCase;
    private MoodRadiosContract.View mView;
    private Radio mMood;
    /**
     * Set by forceSync and sent as the sync flag with every later moods fetch; since forceSync
     * only proceeds while it is false, failures cause at most one forced fetch.
     */
    private boolean mForcedSync = false;
    /**
     * Guards the first fetch and argument read, so a later onViewAttached only rebinds the new
     * view.
     */
    private boolean dataFetched = false;
    private GetMoodRadiosUseCase mGetMoodRadiosUseCase;
    private FetchMoodsUseCase mFetchMoodsUseCase;

    public MoodRadiosPresenter(UseCaseHandler useCaseHandler, GetMoodByIdUseCase useCase,
                               GetMoodRadiosUseCase getMoodRadiosUseCase,
                               FetchMoodsUseCase fetchMoodsUseCase,
                               RadioStartedUseCase radioStartedUseCase) {
        mUseCaseHandler = useCaseHandler;
        mGetMoodByIdUseCase = useCase;
        mGetMoodRadiosUseCase = getMoodRadiosUseCase;
        mFetchMoodsUseCase = fetchMoodsUseCase;
        mRadioStartedUseCase = radioStartedUseCase;
        // An empty-title placeholder makes getCurrentMood do the by-id lookup until a real mood is
        // loaded.
        mMood = new Radio();
        mMood.setTitle("");
    }


    @Override
    public void onViewAttached(MoodRadiosContract.View view) {
        mView = view;
        if (!dataFetched) {
            fetchData();
            // If the fetch callback runs before this, getCurrentMood works with a null id;
            // setMoodId then calls getCurrentMood again with the real id.
            mView.getArgumentsPassed();
            dataFetched = true;
        }
        mView.onViewInitialized();
        // On re-attach the mood has a title and the radios are cached, so this pushes them to the
        // new view without new requests.
        getCurrentMood();
    }

    @Override
    public void setMoodId(String moodId) {
        mMoodId = moodId;
        getCurrentMood();
    }

    @Override
    public void onRadioClicked(String radioId) {
        handleRadioClickEvent(getRadioById(radioId), getRadioPosition(radioId));
    }

    @Override
    public void fetchData() {
        fetchMoods();
        // The refresh indicator is ended as soon as the sync is handed to the handler, not when it
        // completes.
        mView.onRefreshFinished();
    }

    private void fetchMoods() {
        mUseCaseHandler.execute(mFetchMoodsUseCase, new FetchMoodsUseCase
                .RequestValues(mForcedSync), new UseCase.UseCaseCallback<FetchMoodsUseCase.ResponseValue>() {
            @Override
            public void onSuccess(FetchMoodsUseCase.ResponseValue response) {
                // Only state 1 reloads the current mood; other states and onError do nothing.
                if (response.getState() == 1) {
                    getCurrentMood();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onConnectionErrorReceived(String message) {
        onPlayerErrorReceived();
        // Any other message, including the empty string the fragment sends for a missing one,
        // shows the playing error.
        if (!"No internet connection".equals(message)) {
            mView.showPlayingError();
        }
    }

    @Override
    public void onPlayerErrorReceived() {
        // Clears the shared radio state so no radio is marked playing, then pauses and redraws the
        // selection.
        Quicklist.getInstance().setRadioState(false, "", "", "");
        PlayerController.getInstance().pause();
        mView.notifyDataSetChanged();
    }

    @Override
    public int getSpanCount(boolean isTablet, int orientation) {
        // Defaults: tablet 3 columns in portrait and 4 otherwise, phone 2 and 4; numOfRadios stays
        // 0 until the list loads, which keeps the default.
        int numOfColumns, numOfRadios=0;
        if(mMoodRadios != null){
            numOfRadios = mMoodRadios.size();
        }

        if(isTablet){
            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                numOfColumns = 3;
            }else{
                numOfColumns = 4;
            }
        }
        else{
            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                numOfColumns = 2;
            }else{
                numOfColumns = 4;
            }
        }
        // fewer radios than columns: shrink the grid to the number of radios
        if(numOfRadios !=0 && numOfRadios < numOfColumns){
            numOfColumns = numOfRadios;
        }

        return numOfColumns;
    }

    @Override
    public void onPlayerStateEventReceived() {
        mView.notifyDataSetChanged();
    }

    private boolean canSetToolbarTitle() {
        return mView != null && mMood != null && mMood.getTitle() != null;
    }

    private void getCurrentMood() {
        // A non-empty title means a mood was already loaded, so the lookup is skipped.
        if (mMood != null && !mMood.getTitle().isEmpty()) {
            updateUiWithCurrentMood();
            getMoodRadios();
        } else {
            mUseCaseHandler.execute(mGetMoodByIdUseCase, new GetMoodByIdUseCase.RequestValues(mMoodId), new UseCase.UseCaseCallback<GetMoodByIdUseCase.ResponseValue>() {
                @Override
                public void onSuccess(GetMoodByIdUseCase.ResponseValue response) {
                    if (response != null && response.getMood() != null) {
                        mMood = response.getMood();
                        updateUiWithCurrentMood();
                        getMoodRadios();
                        // The content path lowercases the title and turns spaces into underscores,
                        // e.g. "Chill Out" gives "/radios/chill_out".
                        FacebookAnalyticsLogs.logViewedContentEvent("Radio - Listing", mMood.getTitle(),"/radios/" + mMood.getTitle().toLowerCase().replace(" ", "_"));
                    } else {
                        // A missing mood triggers the one-time forced sync, whose state-1 success
                        // retries this lookup.
                        forceSync();
                    }
                }

                @Override
                public void onError() {
                    forceSync();
                }
            });
        }
    }

    private void getMoodRadios() {
        // Radios are fetched once; later calls, including those from pull-to-refresh, reuse the
        // cached list.
        if (mMoodRadios == null) {
            // The empty carousel shows while loading and is hidden only on a non-empty result.
            mView.setEmptyMoodsCarouselVisibility(View.VISIBLE);
            mUseCaseHandler.execute(mGetMoodRadiosUseCase, new GetMoodRadiosUseCase
                    .RequestValues(mMood.getId()), new UseCase.UseCaseCallback<GetMoodRadiosUseCase.ResponseValue>() {
                @Override
                public void onSuccess(GetMoodRadiosUseCase.ResponseValue response) {
                    // An empty list is handled like a failure.
                    if (response != null && response.getRadioList() != null && !response.getRadioList().isEmpty()) {
                        mMoodRadios = response.getRadioList();
                        mView.onRefreshFinished();
                        mView.setEmptyMoodsCarouselVisibility(View.GONE);
                        mView.setMoodRadios(mMoodRadios);
                    } else {
                        forceSync();
                    }
                }
                @Override
                public void onError() {
                    forceSync();
                }
            });
        }else {
            mView.setMoodRadios(mMoodRadios);
        }
    }

    private void updateUiWithCurrentMood() {
        if (mView != null && mMood != null) {
            if (mMood.getCover() != null) {
                mView.setMoodCover(mMood.getCover());
            }
            if (canSetToolbarTitle()) {
                mView.setToolbarTitle(mMood.getTitle().toUpperCase());
            }
            if (mMood.getDescription() != null) {
                mView.setMoodDescription(mMood.getDescription());
            }
        }
    }
    private void handleRadioClickEvent(final Radio radio, final int position) {
        // The radio state and play descriptor are recorded only after the radio-started call
        // succeeds; a failure is only logged.
        if (radio != null && position >= 0) {
            mUseCaseHandler.execute(mRadioStartedUseCase, new RadioStartedUseCase.RequestValues(radio.getId()), new
                    UseCase.UseCaseCallback<RadioStartedUseCase.ResponseValue>() {
                        @Override
                        public void onSuccess(RadioStartedUseCase.ResponseValue response) {
                            setRadioState(radio);
                            // Records that playback came from a mood list, with the mood id and
                            // the radio's index in mMoodRadios.
                            SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_MOOD_RADIO, mMoodId, position);
                            Quicklist.getInstance().setCurrentSongPlayDescriptor(songPlayDescriptor);
                            if(mMood != null){
                                FacebookAnalyticsLogs.logRadioPlayEvent(radio.getTitle(), mMood.getTitle());
                            }
                        }

                        @Override
                        public void onError() {
                            LogUtils.LOGE(TAG, "Radio started call failed");
                        }
                    });
        }
    }
    private void setRadioState(Radio radio) {
        Quicklist.getInstance().setRadioState(true, radio.getId(), "", radio.getLabel());
    }

    /**
     * Falls back to the first radio when the id is not found.
     */
    private Radio getRadioById(String selectedId) {
        if (mMoodRadios != null && selectedId != null) {
            for (Radio radio : mMoodRadios) {
                if (radio.getId().equals(selectedId)) {
                    return radio;
                }
            }
        }
        return mMoodRadios.get(0);
    }

    /**
     * Returns 0 both for the first radio and for an unknown id, matching getRadioById's fallback.
     */
    private int getRadioPosition(String selectedId) {
        if (mMoodRadios != null) {
            for (int i = 0; i < mMoodRadios.size(); i++) {
                if (mMoodRadios.get(i).getId().equals(selectedId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The first call starts one forced fetch; later calls only stop the refresh indicator.
     */
    private void forceSync() {
        if (!mForcedSync) {
            mForcedSync = true;
            fetchData();
        } else {
            mView.onRefreshFinished();
        }
    }
}
