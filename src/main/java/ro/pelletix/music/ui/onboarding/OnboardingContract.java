/*
 * Declares the song-picking screen's view and presenter. The presenter fetches top results,
 * searches for terms, accepts and removes songs, takes an accepted list, handles skipping and
 * decides on the skip button. The view receives search results with their terms, top results,
 * updated song lists, count resets, the finished list and errors. For gender recommendations the
 * view has received and error callbacks, plus a call that starts gender selection with the
 * selected items and a string-keyed map of song lists.
 */
package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;
import java.util.HashMap;

import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;

public interface OnboardingContract {
    interface View extends BaseView<Presenter> {
        void initializeSuggestionsList();

        void resetCount(int count);

        void onSearchResult(ArrayList<OnboardingDTO> results, ArrayList<String> terms);

        void onFinished(ArrayList<OnboardingDTO> results);

        void onError();

        void onTopResults(ArrayList<String> results);

        void onTopResultsError();

        void updateSongs(ArrayList<OnboardingDTO> results);

        void hideSkipButton();

        void showSkipButton();

        void onGendersRecommendationError();

        void startGenderSelection(ArrayList<OnboardingDTO> mSelectedItems, HashMap<String, ArrayList<OnboardingDTO>> data);

        void onGendersRecommendationReceived();
    }

    interface Presenter extends BasePresenter<View> {
        void fetchTop();

        void stopSearch();

        void searchFor(String term);

        void accept(OnboardingDTO song);

        void remove(OnboardingDTO song);

        void setAcceptedSongs(ArrayList<OnboardingDTO> songs);

        void shouldShowSkip();

        void onboardingSkipped();

        void onboardingSelectionGender();
    }
}
