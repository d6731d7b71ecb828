package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;
import java.util.HashMap;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
public class OnboardingPresenter implements OnboardingContract.Presenter {

    private static final String TAG = "OnboardingPresenter";
    private OnboardingContract.View mView;
    private SearchUseCase mSearchUseCase;
    private TopUseCase mTopUseCase;
    private FavoriteUseCase mFavoriteUseCase;
    private RecommendationForGenresUseCase mRecommendationForGenresUseCase;
    /**
     * Accepted songs and artists in acceptance order. The same list object is passed to the view,
     * and setAcceptedSongs replaces it wholesale.
     */
    private ArrayList<OnboardingDTO> mAcceptedSongs;
    private UseCaseHandler mHandler;
    /**
     * Set by stopSearch and cleared by each new searchFor. A search result that arrives while it
     * is set is dropped.
     */
    private boolean mForceStopSearch;
    /**
     * Incremented by each new searchFor. Only the response of the latest search is delivered.
     */
    private int mSearchGeneration;
    /**
     * Accepted-item count at which onboarding finishes. Once the list has this many items, accept
     * calls onFinished.
     */
    private int MIN_ACCEPTED_ITEMS = 3;
    /**
     * Null until a genre response arrives. Each attach while it is still null starts another
     * request.
     */
    private HashMap<String, ArrayList<OnboardingDTO>> mReceivedGendersData;

    public OnboardingPresenter(UseCaseHandler useCaseHandler, SearchUseCase searchUseCase,
                               TopUseCase topUseCase, FavoriteUseCase favoriteUseCase,
                               RecommendationForGenresUseCase recommendationForGenresUseCase) {
        mHandler = useCaseHandler;
        mSearchUseCase = searchUseCase;
        mFavoriteUseCase = favoriteUseCase;
        mRecommendationForGenresUseCase = recommendationForGenresUseCase;
        mTopUseCase = topUseCase;
        mAcceptedSongs = new ArrayList<>();
    }


    /**
     * Runs on every attach. For an existing list it drops null entries and restores the count and
     * the skip button. It requests genre data only while none has been received.
     */
    @Override
    public void onViewAttached(OnboardingContract.View view) {
        mView = view;
        // If we return from genres screen, add them and the count, and eventually move on
        if (null != mAcceptedSongs && mAcceptedSongs.size() > 0) {

            // remove all null items
            // TODO fix source
            while (mAcceptedSongs.remove(null)) ;

            // The count is taken after null entries are removed, so it matches the list the view
            // shows.
            mView.resetCount(mAcceptedSongs.size());

            if (mAcceptedSongs.size() >= 1) mView.showSkipButton();
        }

        if (null == mReceivedGendersData) {
            // TODO get the list of parameters to show
            String[] expectedListOfParams = Utils.getRecommendationsForGenres();
            // Requests the first page of five recommendations, starting at offset 0.
            int limit = 5;
            // TODO replace this with nicer solution
            fetchRecommendationForGenres(expectedListOfParams, 0, limit);
        }
    }

    /**
     * Keeps the genre map from a successful response. The view is only told that data arrived, and
     * receives the map later through onboardingSelectionGender.
     */
    private void fetchRecommendationForGenres(String[] list, int offset, int limit) {
        mHandler.execute(mRecommendationForGenresUseCase,
                new RecommendationForGenresUseCase.RequestValues(list, offset, limit),
                new UseCase.UseCaseCallback<RecommendationForGenresUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(RecommendationForGenresUseCase.ResponseValue response) {
                        mReceivedGendersData = response.getData();
                        mView.onGendersRecommendationReceived();
                    }

                    @Override
                    public void onError() {
                        mView.onGendersRecommendationError();
                    }
                });
    }

    /**
     * A null response or a null options list is reported as an error, not as an empty result.
     */
    @Override
    public void fetchTop() {
        mHandler.execute(mTopUseCase,
                new TopUseCase.RequestValues(), new UseCase.UseCaseCallback<TopUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(TopUseCase.ResponseValue response) {

                        // todo use a null object instead ?
                        if (null != response && response.getOptionsList() != null) {
                            mView.onTopResults(response.getOptionsList());
                        } else {
                            mView.onTopResultsError();
                        }

                    }

                    @Override
                    public void onError() {
                        mView.onTopResultsError();
                    }
                });
    }

    /**
     * Only suppresses delivery of results. A search request that is already running still
     * completes.
     */
    @Override
    public void stopSearch() {
        mForceStopSearch = true;
    }

    /**
     * Ignores an item that shares a song id or an artist id with an accepted one. If the minimum
     * is already reached, it finishes without adding the item. Otherwise it adds the item
     * unsynced, favorites it, and finishes when the minimum is reached, e.g. the third accepted
     * item triggers onFinished.
     */
    @Override
    public void accept(final OnboardingDTO item) {

        // check if this was added already, if yes, do nothing
        boolean isAdded = isAdded(item);

        // break if this was added already
        if (isAdded) return;

        // If we have enough items, skip the rest of the code and move forward
        if (mView != null && mAcceptedSongs.size() >= MIN_ACCEPTED_ITEMS) {

            mView.onFinished(mAcceptedSongs);

        } else {

            // Stays false until the favorite request succeeds. An error sets it back to false, and
            // the item remains in the list either way.
            item.setSynced(false);

            mAcceptedSongs.add(item);
            // if it was accepted, show the 'skip' button
            if (mAcceptedSongs.size() >= 1) mView.showSkipButton();

            mView.updateSongs(mAcceptedSongs);

            FavoriteUseCase.RequestValues mRequestValues;
            mRequestValues = new FavoriteUseCase.RequestValues(item, true);
            mHandler.execute(mFavoriteUseCase,
                    mRequestValues,
                    new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
                        @Override
                        public void onSuccess(FavoriteUseCase.ResponseValue response) {
                            LogUtils.LOGD(TAG, "onSuccess: ");
                            item.setSynced(true);
                        }

                        @Override
                        public void onError() {
                            item.setSynced(false);
                            LogUtils.LOGD(TAG, "onError: ");
                        }
                    });


            if (null != mView) {
                if (mAcceptedSongs.size() >= MIN_ACCEPTED_ITEMS) {
                    mView.onFinished(mAcceptedSongs);

                } else {
                    // update count
                    mView.resetCount((mAcceptedSongs.size()));
                }
            }

        }

    }

    /**
     * Removes by equals. The unfavorite request is sent even when the item was not in the list,
     * and its outcome is only logged.
     */
    @Override
    public void remove(OnboardingDTO item) {
        mAcceptedSongs.remove(item);

        if (0 == mAcceptedSongs.size()) mView.hideSkipButton();

        mView.updateSongs(mAcceptedSongs);

        FavoriteUseCase.RequestValues mRequestValues;
        mRequestValues = new FavoriteUseCase.RequestValues(item, false);

        mHandler.execute(mFavoriteUseCase,
                mRequestValues,
                new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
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


    /**
     * True when the incoming item matches any accepted item by song id or by artist id. A field is
     * compared only when both sides have it. An empty list gives false.
     */
    private boolean isAdded(OnboardingDTO item) {

        boolean addedSongId = false;
        boolean artistId = false;

        for (OnboardingDTO mCurrentItem : mAcceptedSongs) {


            // Read from the incoming item, so each pass compares that same item against the
            // current list entry.
            Song currentItemSong = item.getSong();
            Artist currentItemArtist = item.getArtist();

            // check if item's ID matches any existing song's
            if (currentItemSong != null && mCurrentItem.getSong() != null) {
                String incomingItemId = currentItemSong.getId();
                String existingSongId = mCurrentItem.getSong().getId();
                addedSongId = addedSongId || incomingItemId.equals(existingSongId);
            }


            // check if item's ID matches any existing artist's
            if (currentItemArtist != null && mCurrentItem.getArtist() != null) {
                String incomingItemId = currentItemArtist.getId();
                String existingSongId = mCurrentItem.getArtist().getId();
                artistId = artistId || incomingItemId.equals(existingSongId);
            }
        }

        return addedSongId || artistId;
    }

    /**
     * A null or blank term resets the suggestions instead of searching. A new search clears the
     * stop flag, and results from earlier searches that are still pending are dropped.
     */
    @Override
    public void searchFor(final String searchTerm) {

        // TODO check if the search happens immediately
        if (null == searchTerm || searchTerm.trim().length() == 0) {
            mView.initializeSuggestionsList();
        } else {
            // start searching skip the search immediately for search results already received
            mForceStopSearch = false;
            final int searchId = ++mSearchGeneration;

            mHandler.execute(mSearchUseCase, new SearchUseCase.RequestValues(searchTerm),
                    new UseCase.UseCaseCallback<SearchUseCase.ResponseValue>() {
                        @Override
                        public void onSuccess(SearchUseCase.ResponseValue response) {

                            if (!mForceStopSearch && searchId == mSearchGeneration) {
                                //extract results strings
                                ArrayList<String> resultsString = generateResultsStrings(response.getResults());

                                mView.onSearchResult(response.getResults(), resultsString);
                            }

                        }

                        @Override
                        public void onError() {
                            mView.onError();
                        }
                    });
        }
    }

    /**
     * Builds one label per result, in the same order. A song gives "title - artist", e.g. song "A"
     * by "B" gives "A - B". A result without a song gives its artist title.
     */
    private ArrayList<String> generateResultsStrings(ArrayList<OnboardingDTO> results) {

        ArrayList<String> searchResultsList = new ArrayList<>();

        for (OnboardingDTO result : results) {

            if (null != result.getSong()) {
                // search result is a SONG
                String title = result.getSong().getTitle();
                String artist = result.getSong().getArtist().getTitle();
                searchResultsList.add(title + " - " + artist);
            } else {
                // search result is an ARTIST
                String artist = result.getArtist().getTitle();
                searchResultsList.add(artist);
            }
        }

        return searchResultsList;
    }

    /**
     * Does nothing for an empty list. Any non-empty list finishes onboarding, even below the
     * minimum.
     */
    @Override
    public void onboardingSkipped() {
        // check if we have enough songs to move on
        if (null != mAcceptedSongs && mAcceptedSongs.size() > 0) {
            // move forward with accepted songs and probably with the newly
            // selected ones in the next screen
            mView.onFinished(mAcceptedSongs);
        }


    }

    /**
     * The genre map may still be null if the recommendation request has not returned.
     */
    @Override
    public void onboardingSelectionGender() {
        mView.startGenderSelection(mAcceptedSongs, mReceivedGendersData);
    }

    @Override
    public void shouldShowSkip() {
        if (null != mAcceptedSongs && mAcceptedSongs.size() > 0) {
            mView.showSkipButton();
        } else {
            mView.hideSkipButton();
        }
    }

    /**
     * A null list is replaced by an empty one, so later size checks never see null. The count is
     * refreshed only when a view is attached. Otherwise onViewAttached refreshes it.
     */
    @Override
    public void setAcceptedSongs(ArrayList<OnboardingDTO> list) {
        if (null != list) {
            mAcceptedSongs = list;
        } else {
            mAcceptedSongs = new ArrayList<>();
        }

        if (null != mView) {
            mView.resetCount((mAcceptedSongs.size()));
        }
    }


}
