/*
 * Drives the onboarding-finished screen. On attach it mirrors the shared player's playing state on
 * the view, then loads the personal smart radio; if that load fails or returns nothing, it runs a
 * fetch, and a fetch reporting state 1 triggers the load again. The selected onboarding items are
 * kept in a list: entries not yet synced are pushed as favorites, removed entries are unfavorited
 * and nulled, and the view is told to cancel finishing once every entry is null. Clicking the
 * smart radio either pauses it or reports the radio start and begins buffering, tracked by a
 * loading flag that stopPlaying also clears.
 */
package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.FetchSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.GetSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.RadioStartedUseCase;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.util.Injection;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class OnboardingFinishedPresenter implements OnboardingFinishContract.Presenter {

    private static final String TAG = "OnboardingFinishedPrese";

    private OnboardingFinishContract.View mView;

    private FetchSmartRadioUseCase mFetchPersonalRadioUSseCase;
    private FavoriteUseCase mFavoriteUseCase;
    private ArrayList<OnboardingDTO> mResults;
    private Radio mPersonalRadio;
    private GetSmartRadioUseCase mGetSmartRadioUsecase;
    private UseCaseHandler mUseCaseHandler;

    /**
     * Set true once the radio-start call succeeds and buffering begins, and cleared on pause or
     * failure, so a click treats a buffering smart radio as playing before the player itself
     * reports it.
     */
    private boolean isSmartRadioLoading;

    public OnboardingFinishedPresenter(UseCaseHandler useCaseHandler, FetchSmartRadioUseCase fetchPersonalizedRadio,
                                       GetSmartRadioUseCase getSmartRadioUsecase, FavoriteUseCase favoriteUseCase) {
        mFetchPersonalRadioUSseCase = fetchPersonalizedRadio;
        mGetSmartRadioUsecase = getSmartRadioUsecase;
        mUseCaseHandler = useCaseHandler;
        mFavoriteUseCase = favoriteUseCase;
        isSmartRadioLoading = false;
    }

    @Override
    public void onViewAttached(OnboardingFinishContract.View view) {
        this.mView = view;
        if (PlayerController.getInstance().isPlaying())
            mView.startPlaying();
        else
            mView.stopPlaying();

        getData();
    }

    private void getData() {
        // Only queries while no radio is cached, so re-attaching the view after a successful load
        // sends no new request and leaves the title as it was.
        if (mPersonalRadio == null) {
            mUseCaseHandler.execute(mGetSmartRadioUsecase, new GetSmartRadioUseCase.RequestValues(),
                    new UseCase.UseCaseCallback<GetSmartRadioUseCase.ResponseValue>() {

                        @Override
                        public void onSuccess(GetSmartRadioUseCase.ResponseValue response) {
                            if (response.getPersonalRadio() != null) {
                                mPersonalRadio = response.getPersonalRadio();
                                mView.setPersonalRadioTitle(mPersonalRadio.getTitle());
                            } else {
                                fetchSmartRadio();
                            }
                        }

                        @Override
                        public void onError() {
                            fetchSmartRadio();
                        }
                    });
        }
    }

    private void fetchSmartRadio() {
        mUseCaseHandler.execute(mFetchPersonalRadioUSseCase, new FetchSmartRadioUseCase.RequestValues(true),
                new UseCase.UseCaseCallback<FetchSmartRadioUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchSmartRadioUseCase.ResponseValue response) {
                        // Only state 1 re-enters getData to read the freshly fetched radio; any
                        // other state, or an error, ends the chain with no title set on the view.
                        if (response.getState() == 1) {
                            getData();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    public void onDataAdded(ArrayList<OnboardingDTO> results) {
        mResults = results;
        // The list is kept for selectedItems, remove and later clicks; sync sends only entries not
        // yet marked synced.
        sync(mResults);
    }

    @Override
    public void bufferingComplete() {
        mView.startPlaying();
    }

    /**
     * Clearing the loading flag here makes the next smart radio click start the radio rather than
     * pause it.
     */
    @Override
    public void stopPlaying() {
        PlayerController.getInstance().pause();
        mView.stopPlaying();
        isSmartRadioLoading = false;
    }

    @Override
    public ArrayList<OnboardingDTO> selectedItems() {
        return mResults;
    }

    @Override
    public void onSmartRadioClicked() {
        // Re-syncing first retries any item whose earlier favorite call failed, since only
        // successful calls mark an item synced.
        sync(mResults);

        if (mPersonalRadio != null) {
            // Pauses only when the player is playing or preparing, or a start is buffering, and
            // the Quicklist genre also marks the smart radio; if another track is playing, the
            // genre check fails and the click starts the smart radio instead.
            if ((PlayerController.getInstance().isPlaying() || PlayerController.getInstance().isPreparing() || isSmartRadioLoading) && isSmartRadioPlaying()) {
                PlayerController.getInstance().pause();
                mView.stopPlaying();
                isSmartRadioLoading = false;
            } else {
                mUseCaseHandler.execute(Injection.provideRadioStartedUseCase(), new RadioStartedUseCase.RequestValues(mPersonalRadio.getId()), new UseCase.UseCaseCallback<RadioStartedUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(RadioStartedUseCase.ResponseValue response) {
                        // Records the radio as active in the shared Quicklist before buffering
                        // starts; bufferingComplete later switches the view to playing.
                        Quicklist.getInstance().setRadioState(true, mPersonalRadio.getId(), "", mPersonalRadio.getLabel());
                        mView.startBuffering();
                        isSmartRadioLoading = true;
                    }

                    @Override
                    public void onError() {
                        mView.stopPlaying();
                        isSmartRadioLoading = false;
                        LogUtils.LOGE(TAG, "Radio started call failed");
                    }
                });
            }

        }
    }

    @Override
    public void remove(int position) {
        // Expects onDataAdded to have set the list. An out-of-range position is ignored, but the
        // all-empty check below still runs.
        if (mResults.size() > position) {
            final OnboardingDTO item = mResults.get(position);

            // Nulled rather than removed so the positions of the other items stay valid; sync and
            // checkAllResultsEmpty skip nulls. For example, with [a, b], remove(0) gives [null,
            // b], and a later remove(1) gives [null, null], which cancels finishing.
            mResults.set(position, null);

            // The false flag undoes the favorite; the result is only logged, and the slot stays
            // null either way.
            FavoriteUseCase.RequestValues requestValues = new FavoriteUseCase.RequestValues(item, false);
            mUseCaseHandler.execute(mFavoriteUseCase, requestValues, new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
                @Override
                public void onSuccess(FavoriteUseCase.ResponseValue response) {
                    LogUtils.LOGD(TAG, "onSuccess: ");
                }

                @Override
                public void onError() {
                    LogUtils.LOGD(TAG, "onError: ");
                }
            });
        }


        if (checkAllResultsEmpty()) {
            mView.cancelFinish();
        }
    }

    /**
     * Also returns true for an empty list.
     */
    private boolean checkAllResultsEmpty() {
        for (OnboardingDTO item : mResults) {
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void sync(ArrayList<OnboardingDTO> results) {
        if (results != null) {
            for (final OnboardingDTO item : results) {
                if (item != null) {
                    if (!item.isSynced()) {
                        FavoriteUseCase.RequestValues requestValues = new FavoriteUseCase.RequestValues(item, true);
                        mUseCaseHandler.execute(mFavoriteUseCase, requestValues, new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
                            @Override
                            public void onSuccess(FavoriteUseCase.ResponseValue response) {
                                LogUtils.LOGD(TAG, "onSuccess: ");
                                // Only success marks the item, so a failed item is sent again on
                                // the next sync.
                                item.setSynced(true);
                            }

                            @Override
                            public void onError() {
                                LogUtils.LOGD(TAG, "onError: ");
                                item.setSynced(false);
                            }
                        });
                    }
                }
            }
        }
    }

    private boolean isSmartRadioPlaying() {
        // The genre is lowercased before comparing, so any casing of smart_radio matches; a null
        // or empty genre counts as not playing.
        if (Quicklist.getInstance().getRadioGenre() != null && !Quicklist.getInstance().getRadioGenre().isEmpty())
            if (Quicklist.getInstance().getRadioGenre().toLowerCase().equals("smart_radio"))
                return true;

        return false;
    }

}
