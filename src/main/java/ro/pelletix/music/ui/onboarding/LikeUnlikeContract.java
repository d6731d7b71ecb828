/*
 * Pairs a card-swiping screen's view with its presenter. The presenter chooses between showing
 * cards and an empty-results message, and moves the view through buffering, playing and paused
 * states while a song preview plays. The view also shows a tutorial and errors when asked.
 */
package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;

import ro.pelletix.music.model.Song;
import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;

public class LikeUnlikeContract {
    interface View extends BaseView<Presenter> {
        void showTutorial();

        void startBuffering();

        void startPlaying();

        void pausePlaying();

        void emptyResults(String searchTerm);

        void initializeCards(ArrayList<OnboardingDTO> results);

        void onError();
    }

    interface Presenter extends BasePresenter<View> {
        void setSeenTutorial();

        void playSong(Song song);

        /**
         * When true, the presenter shows cards on attach even if there are no results.
         */
        void setBeforeSearchResults(boolean beforeSearchResult);

        void bufferingComplete();

        void pauseSong(Song song);

        void stopPlaying();

        void setData(ArrayList<OnboardingDTO> results);

        void setSearchTerm(String term);

        String getSearchTerm();
    }
}
