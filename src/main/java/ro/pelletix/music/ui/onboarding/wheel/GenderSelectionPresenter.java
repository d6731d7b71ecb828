/*
 * Drives the onboarding genre wheel using three pieces of state: a map from genre key to candidate
 * cards, a list of accepted items and a list of rejected items. It pushes the cards of the
 * selected key to the view. Accepting or removing a card updates the lists and sends a favorite or
 * unfavorite request through the use-case handler, and three accepted items finish the screen.
 * When the stack runs out, it requests the next page for genres holding rejected cards, merges the
 * response into the map and reloads the current key's cards. Playback calls go to the shared
 * PlayerController.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.ui.onboarding.FavoriteUseCase;
import ro.pelletix.music.ui.onboarding.OnboardingDTO;
import ro.pelletix.music.ui.onboarding.RecommendationForGenresUseCase;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class GenderSelectionPresenter implements GenderSelectionContract.Presenter {

    private static final String TAG = "GenderSelectionPresente";
    /**
     * Items the user removed, kept across wheel changes so clearAlreadyHandledItems() can strip
     * them from whichever list is shown and onStackEmpty() can pick genres to refetch.
     */
    private ArrayList<OnboardingDTO> mRemovedSongs;
    private HashMap<String, ArrayList<OnboardingDTO>> mGenresData;
    private GenderSelectionContract.View mView;
    /**
     * Set by setData() to the caller's list and modified in place by accept() and remove(); it
     * stays null until setData() runs.
     */
    private ArrayList<OnboardingDTO> mAcceptedSongs;
    private FavoriteUseCase mFavoriteUseCase;
    private RecommendationForGenresUseCase mRecommendationForGenresUseCase;
    private UseCaseHandler mHandler;
    /**
     * Index into Utils.getRecommendationsForGenres(), remembered so a fetch finishing later
     * reloads the genre currently on the wheel.
     */
    private int mCurrentWheelItemSelected;
    /**
     * Key of the list shown now; every card load and every clean-up of rejected items goes through
     * it.
     */
    private String mLastUsedKey = "pop";
    private int mOffset;
    private boolean isSeen = false;
    /**
     * Accepted-item count at which the screen finishes.
     */
    private final int MIN_ACCEPTED_ITEMS = 3;

    public GenderSelectionPresenter(UseCaseHandler handler, RecommendationForGenresUseCase recommendationForGenresUseCase
            , FavoriteUseCase favoriteUseCase) {
        this.mRecommendationForGenresUseCase = recommendationForGenresUseCase;
        this.mFavoriteUseCase = favoriteUseCase;
        this.mHandler = handler;
        this.mOffset = 0;
        this.mRemovedSongs = new ArrayList<>();
        this.mGenresData = new HashMap<>();
        this.mLastUsedKey = "pop";
    }

    @Override
    public void onViewAttached(GenderSelectionContract.View view) {
        this.mView = view;
        checkForTutorialNeed();
        if (mAcceptedSongs != null && mAcceptedSongs.size() > 0) {
            // remove(null) returns true while a null is left, so this empty loop removes every
            // null entry and the count shown covers non-null items only.
            while (mAcceptedSongs.remove(null)) {

            }
            mView.resetCount(mAcceptedSongs.size());
        }
        // Rejected cards are stripped from the current key's list before it is shown again, so a
        // reattached view does not replay them.
        clearAlreadyHandledItems();
        if (mGenresData != null) {
            mView.initializeCards(mGenresData.get(mLastUsedKey));
        }
    }

    private void checkForTutorialNeed() {
        if (!UserUtils.isTutorialSeen("onboarding_feature_wheel_tutorial_key")) {
            mView.showTutorial();
        }
    }

    /**
     * Overload outside the contract: replaces the accepted list and forgets rejected items but
     * leaves the genre map and view untouched.
     */
    public void setData(ArrayList<OnboardingDTO> data) {
        this.mAcceptedSongs = data;
        this.mRemovedSongs = new ArrayList<>();
    }

    @Override
    public void setData(ArrayList<OnboardingDTO> data, HashMap<String, ArrayList<OnboardingDTO>> genresData) {
        this.mGenresData = genresData;
        this.mAcceptedSongs = data;
        this.mRemovedSongs = new ArrayList<>();
        // With no view attached the map is only stored; onViewAttached() loads the cards later.
        if (mView != null) {
            mView.initializeCards(mGenresData.get(mLastUsedKey));
        }
    }

    @Override
    public void onSkippedPressed() {
        // Skipping does nothing while no item is accepted, so finishing this way always passes at
        // least one.
        if (mAcceptedSongs != null && mAcceptedSongs.size() > 0) {
            mView.onFinished(mAcceptedSongs);
        }
    }

    @Override
    public void onWheelItemSelected(int item) {
        mCurrentWheelItemSelected = item;
        if (mView != null) {
            // item must be a valid index into the key array; the key becomes current before
            // clean-up, so rejected items are removed from the newly selected list.
            String key = Utils.getRecommendationsForGenres()[item];
            mLastUsedKey = key;
            clearAlreadyHandledItems();
            if (mGenresData == null) {
                mGenresData = new HashMap<>();
            }
            mView.initializeCards(mGenresData.get(key));
        }
    }

    private void clearAlreadyHandledItems() {
        for (OnboardingDTO item : mRemovedSongs) {
            this.mGenresData.get(mLastUsedKey).remove(item);
        }
    }

    @Override
    public void playSong(Song song) {
        // The view enters buffering first and bufferingComplete() later switches it to playing;
        // any current track is paused and the song marked current in the Quicklist before it is
        // opened.
        mView.startBuffering();
        PlayerController.getInstance().pause();
        Quicklist.getInstance().setCurrentPlayingId(song.getId());
        PlayerController.getInstance().openSingleWithoutPlanCheck(song.getId());
    }

    @Override
    public void setSeenTutorial() {
        UserUtils.markTutorialSeen("onboarding_feature_wheel_tutorial_key");
    }

    @Override
    public void bufferingComplete() {
        mView.startPlaying();
    }

    @Override
    public void pauseSong(Song song) {
        mView.pausePlaying();
        PlayerController.getInstance().pause();
    }

    @Override
    public void stopPlaying() {
        // Same effect as pauseSong(), without needing a song.
        mView.pausePlaying();
        PlayerController.getInstance().pause();
    }

    @Override
    public void onStackEmpty() {

        // Advance the offset for the next page of recommendations
        if (mOffset == 0) {
            // From 0 the step is 5, after that 10, so successive empty stacks request offsets 5,
            // 15, 25 and so on, each with a limit of 10.
            mOffset += 5;
        } else {
            mOffset += 10;
        }

        // Construct the needed list for download
        ArrayList<String> needed = new ArrayList<>();
        // A genre is refetched only if its list still holds at least one rejected item; the break
        // adds each key once, and with no match the request carries an empty genre array.
        for (String key : mGenresData.keySet()) {
            for (OnboardingDTO item : mGenresData.get(key)) {
                if (mRemovedSongs.contains(item)) {
                    needed.add(key);
                    break;
                }
            }
        }

        String[] gendersArray = new String[needed.size()];
        gendersArray = needed.toArray(gendersArray);
        fetchRecommendationForGenres(gendersArray, mOffset, 10);

    }

    @Override
    public void accept(final OnboardingDTO model) {
        // Items whose song or artist id is already accepted are ignored. With three or more
        // accepted, a new card only finishes the screen again and is not added.
        if (!isAdded(model)) {
            if (mView != null && mAcceptedSongs.size() >= MIN_ACCEPTED_ITEMS) {
                mView.onFinished(mAcceptedSongs);
            } else {
                // Stays unsynced until the favorite request succeeds; on failure it remains false.
                model.setSynced(false);
                mAcceptedSongs.add(model);
                if (mAcceptedSongs.size() >= 1) {
                    mView.showSkipButton();
                }
                FavoriteUseCase.RequestValues requestValues = new FavoriteUseCase.RequestValues(model, true);
                mHandler.execute(mFavoriteUseCase, requestValues, new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(FavoriteUseCase.ResponseValue response) {
                        LogUtils.LOGD(TAG, "onSuccess: ");
                        model.setSynced(true);
                    }

                    @Override
                    public void onError() {
                        LogUtils.LOGD(TAG, "onError: ");
                        model.setSynced(false);
                    }
                });
                mView.updateSongs(mAcceptedSongs);
                if (mView != null) {
                    // Example: the third accepted card makes the size 3, so the view finishes
                    // instead of showing a count of 3.
                    if (mAcceptedSongs.size() >= MIN_ACCEPTED_ITEMS) {
                        mView.onFinished(mAcceptedSongs);
                    } else {
                        mView.resetCount(mAcceptedSongs.size());
                    }
                }

            }
        }
    }

    /**
     * True when any accepted item shares the song id or the artist id; an item missing a song or
     * artist never matches on that part.
     */
    private boolean isAdded(OnboardingDTO item) {
        boolean sameSong = false;
        boolean sameArtist = false;
        for (OnboardingDTO mCurrentItem : mAcceptedSongs) {
            Song song = item.getSong();
            Artist artist = item.getArtist();

            if (song != null && mCurrentItem.getSong() != null) {
                sameSong |= song.getId().equals(mCurrentItem.getSong().getId());
            }
            if (artist != null && mCurrentItem.getArtist() != null) {
                sameArtist |= artist.getId().equals(mCurrentItem.getArtist().getId());
            }
        }
        return sameSong || sameArtist;
    }

    @Override
    public void remove(final OnboardingDTO model) {

        // Removal relies on OnboardingDTO equality; the item is recorded as rejected and the
        // unfavorite request sent even if it was never accepted.
        mAcceptedSongs.remove(model);
        mRemovedSongs.add(model);
        if (mAcceptedSongs.size() == 0) {
            mView.hideSkipButton();
        }
        mView.updateSongs(mAcceptedSongs);
        FavoriteUseCase.RequestValues requestValues = new FavoriteUseCase.RequestValues(model, false);
        mHandler.execute(mFavoriteUseCase, requestValues, new UseCase.UseCaseCallback<FavoriteUseCase.ResponseValue>() {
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

    private void fetchRecommendationForGenres(final String[] genres, final int offset, final int limit) {
        mHandler.execute(this.mRecommendationForGenresUseCase, new RecommendationForGenresUseCase.RequestValues(genres, offset, limit), new UseCase.UseCaseCallback<RecommendationForGenresUseCase.ResponseValue>() {
            @Override
            public void onSuccess(RecommendationForGenresUseCase.ResponseValue response) {

                // Each returned genre's items are appended to that key's existing list, so every
                // returned key must already be in the map.
                for (String key : response.getData().keySet()) {
                    mGenresData.get(key).addAll(response.getData().get(key));
                }

                // The key is derived again from the wheel index, because the wheel may have turned
                // while the request ran.
                String key = Utils.getRecommendationsForGenres()[mCurrentWheelItemSelected];
                mLastUsedKey = key;
                clearAlreadyHandledItems();

                mView.initializeCards(mGenresData.get(key));

            }

            @Override
            public void onError() {
                LogUtils.LOGD(TAG, "onError: ");
                // Step back to the previous page so the next empty stack asks for this page again
                if (mOffset == offset) {
                    mOffset = offset == 5 ? 0 : offset - 10;
                }
            }
        });
    }
}
