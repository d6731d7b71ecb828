/*
 * Defines the two-way contract for the onboarding wheel screen. The Presenter takes user actions:
 * a wheel item chosen, a card accepted or removed, skip, playback and tutorial events. It answers
 * by calling the View to fill or refresh the card stack, update the accepted count, show or hide
 * skip, show playback state, or finish with the accepted list.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import java.util.ArrayList;
import java.util.HashMap;

import ro.pelletix.music.model.Song;
import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;
import ro.pelletix.music.ui.onboarding.OnboardingDTO;

public interface GenderSelectionContract {
    interface View extends BaseView<Presenter> {
        void initializeCards(ArrayList<OnboardingDTO> songs);

        void updateSongs(ArrayList<OnboardingDTO> songs);

        void onFinished(ArrayList<OnboardingDTO> songs);

        void emptyResults(String message);

        void resetCount(int size);

        void startPlaying();

        void pausePlaying();

        void startBuffering();

        void hideSkipButton();

        void showSkipButton();

        void showTutorial();

        void onError();
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * In the presenter, data becomes the accepted list and genresData maps a genre key to its
         * candidate cards.
         */
        void setData(ArrayList<OnboardingDTO> data, HashMap<String, ArrayList<OnboardingDTO>> genresData);

        void onSkippedPressed();

        void onWheelItemSelected(int item);

        void accept(OnboardingDTO model);

        void remove(OnboardingDTO model);

        void playSong(Song song);

        void pauseSong(Song song);

        void stopPlaying();

        void onStackEmpty();

        void setSeenTutorial();

        void bufferingComplete();
    }
}
