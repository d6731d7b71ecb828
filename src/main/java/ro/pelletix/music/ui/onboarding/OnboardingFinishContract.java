/*
 * Declares the finished screen's view and presenter. The presenter removes items by position,
 * syncs the selected items, accepts added data and handles smart radio clicks. It also moves the
 * view through buffering, playing and stopped states. The view can cancel finishing and set the
 * personal radio title.
 */
package ro.pelletix.music.ui.onboarding;

import java.util.ArrayList;

import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;

public interface OnboardingFinishContract {
    interface View extends BaseView<Presenter> {
        void startBuffering();

        void onError();

        void startPlaying();

        void stopPlaying();

        void cancelFinish();

        void setPersonalRadioTitle(String title);
    }

    interface Presenter extends BasePresenter<View> {
        void remove(int position);

        void sync(ArrayList<OnboardingDTO> selectedItems);

        ArrayList<OnboardingDTO> selectedItems();

        void onDataAdded(ArrayList<OnboardingDTO> results);

        void bufferingComplete();

        void stopPlaying();

        void onSmartRadioClicked();
    }
}
