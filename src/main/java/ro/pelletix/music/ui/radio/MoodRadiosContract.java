/*
 * Declares the two sides of the mood radio screen. The View receives screen content: title, cover,
 * description and the radio list. It also receives refresh, empty-carousel and playback-error
 * signals. The Presenter loads the data, handles radio taps and player and connection events, and
 * computes the grid span count from orientation and column count.
 */
package ro.pelletix.music.ui.radio;

import java.util.List;

import ro.pelletix.music.model.Radio;
import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;

public interface MoodRadiosContract {
    interface View extends BaseView<Presenter> {
        void getArgumentsPassed();
        void onViewInitialized();
        void onRefreshFinished();
        void setEmptyMoodsCarouselVisibility(int visibility);
        void showPlayingError();
        void setMoodDescription(String description);
        void setToolbarTitle(String title);
        void setMoodCover(String cover);
        void setMoodRadios(List<Radio> radios);
        void notifyDataSetChanged();
    }

    interface Presenter extends BasePresenter<View> {
        void fetchData();
        void onRadioClicked(String moodId);
        void onPlayerErrorReceived();
        void onPlayerStateEventReceived();
        void setMoodId(String moodId);
        void onConnectionErrorReceived(String message);
        int getSpanCount(boolean isPortraitOrientation, int numberOfColumns);
    }
}
