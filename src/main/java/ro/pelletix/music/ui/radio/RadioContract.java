/*
 * Defines the two-way contract between the radio listing screen and its presenter. The presenter
 * loads and refreshes radio lists and reacts to clicks, errors and player events, then drives the
 * view only through these setters. The view has a list setter for each section, live, artist,
 * recent, genre radios and moods, plus matching placeholder and section visibility toggles, and
 * indicator updates for the personal radio header.
 */
package ro.pelletix.music.ui.radio;

import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

import ro.pelletix.music.model.Radio;
import ro.pelletix.music.presentation.BasePresenter;
import ro.pelletix.music.presentation.BaseView;

public interface RadioContract {
    interface View extends BaseView<Presenter> {
        void setLiveRadios(List<Radio> liveRadios);
        void setArtistRadios(List<Radio> liveRadios);
        void setGenreRadios(List<Radio> liveRadios);
        void setRecentRadios(List<Radio> liveRadios);
        void setMoods(List<Radio> moods);
        void notifyDataSetChanged(boolean updateSelectedItem);
        void setPersonalRadioTitle(String title);
        void setPersonalRadioCover(String cover);
        /**
         * RadioFragment passes this and the other visibility arguments straight to
         * View.setVisibility, so they take View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        void setPersonalRadioViewVisibility(int visibility);
        void setEmptyPersonalRadioVisibility(int visibility);
        void onRefreshFinished();
        void setGenreRadiosProgressBarVisibility(int visibility);
        void setMoodsProgressBarVisibility(int visibility);
        void setMoodRadiosViewVisibility(int visibility);
        void setGenreRadiosViewVisibility(int visibility);
        void setRadiosLiveProgressBarVisibility(int visibility);
        void setLiveRadiosViewVisibility(int visibility);
        void setArtistRadiosProgressBarVisibility(int visibility);
        void setArtistRadiosViewVisibility(int visibility);
        void setRecentRadiosProgressBarVisibility(int visibility);
        void setRecentRadiosViewVisibility(int visibility);
        void navigateToMoodRadios(String moodId);
        /**
         * Takes a PlaybackStateCompat state constant; RadioFragment handles PLAYING and BUFFERING
         * on their own and treats any other value as not playing.
         */
        void updateStatusIndicator(@PlaybackStateCompat.State int playingState);
        void updateSmartRadioPlayerIcon(boolean active);
        void resetGenreCurrentPosition();
        void showPlayingError();
    }
    interface Presenter extends BasePresenter<View> {
        void fetchData();
        void onRefreshClicked();
        /**
         * Each click handler receives the id of the clicked item; RadioFragment picks which
         * handler to call from the label its adapter was built with.
         */
        void onArtistRadioClicked(String radioId);
        void onLiveRadioClicked(String radioId);
        void onGenreRadioClicked(String radioId);
        void onMoodClicked(String moodId);
        void onRecentRadioClicked(String radioId);
        void onSmartRadioClicked();
        void onConnectionErrorReceived(String message);
        void onPlayerErrorReceived();
        void onPlayerStateEventReceived();
    }
}
