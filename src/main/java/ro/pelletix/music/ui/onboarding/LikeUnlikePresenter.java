/*
 * Holds a result list, a search term and a before-search flag, and uses them to choose between
 * cards and an empty-results message on the view. onViewAttached makes that choice on attach, and
 * setData makes it again whenever new results arrive while a view is attached. Playback goes
 * through the shared PlayerController singleton. The view is switched to buffering first, and to
 * playing only when bufferingComplete is called. Whether the tutorial was seen is read and written
 * through UserUtils under one fixed key.
 */
package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class LikeUnlikePresenter implements LikeUnlikeContract.Presenter {
    private LikeUnlikeContract.View mView;
    private ArrayList<OnboardingDTO> mResults;
    private boolean mBeforeSearchResults;
    private String mSearchTerm;

    @Override
    public void onViewAttached(LikeUnlikeContract.View view) {
        mView = view;

        checkForTutorialNeed();

        // Cards are shown when there is at least one result or the before-search flag is set, so
        // initializeCards can receive null when only the flag is true.
        if ((mResults != null && mResults.size() > 0) || mBeforeSearchResults) {
            mView.initializeCards(mResults);
        } else {
            mView.emptyResults(mSearchTerm); // Pass in the search term to display the no results info
        }
    }

    /**
     * Runs only after mView is assigned in onViewAttached, because showTutorial needs an attached
     * view.
     */
    private void checkForTutorialNeed() {
        if (!UserUtils.isTutorialSeen("onboarding_feature_search_tutorial_key")) {
            mView.showTutorial();
        }
    }

    @Override
    public void setSeenTutorial() {
        UserUtils.markTutorialSeen("onboarding_feature_search_tutorial_key");
    }

    @Override
    public void playSong(Song song) {
        mView.startBuffering();

        // Pausing first stops any preview that is already playing, and the Quicklist current id is
        // updated before the new song is opened.
        PlayerController.getInstance().pause();
        Quicklist.getInstance().setCurrentPlayingId(song.getId());

        PlayerController.getInstance().openSingleWithoutPlanCheck(song.getId());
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
        mView.pausePlaying();

        PlayerController.getInstance().pause();
    }

    @Override
    public void setData(ArrayList<OnboardingDTO> results) {
        this.mResults = results;

        // With no view attached the results are only stored, and onViewAttached displays them
        // later.
        if (mView != null && (mResults == null || mResults.size() == 0)) {
            mView.emptyResults(mSearchTerm);
        } else if (mView != null) {
            mView.initializeCards(mResults);
        }
    }

    @Override
    public void setBeforeSearchResults(boolean beforeSearchResults) {
        mBeforeSearchResults = beforeSearchResults;
    }

    @Override
    public void setSearchTerm(String searchTerm) {
        mSearchTerm = searchTerm;
    }

    @Override
    public String getSearchTerm() {
        return mSearchTerm;
    }

}
