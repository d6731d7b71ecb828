/*
 * Acts on a tap on a featured banner item by checking each of its ids in turn. An album id or
 * artist id opens that page, a song is logged to analytics and played, a playlist opens its page,
 * and a radio either opens a public stream or switches into radio mode. The checks are
 * independent, so an item carrying several ids triggers every matching action in this order.
 */
package ro.pelletix.music.ui;

import android.support.v4.app.FragmentActivity;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.model.FeaturedItem;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class BannerOnClick {

    private FeaturedItem mFeaturedItem;
    private FragmentActivity mActivity;

    public BannerOnClick(FragmentActivity activity, FeaturedItem featuredItem) {
        this.mFeaturedItem = featuredItem;
        this.mActivity = activity;
    }

    public void onItemClick() {

        // Null and empty ids are both skipped; the same test guards each branch.
        if (this.mFeaturedItem.getmAlbumId() != null &&
                !"".equals(this.mFeaturedItem.getmAlbumId()))
            NavigationUtils.goToAlbumPage(mActivity, this.mFeaturedItem.getmAlbumId(), true);

        if (this.mFeaturedItem.getmArtistId() != null &&
                !"".equals(this.mFeaturedItem.getmArtistId()))
            NavigationUtils.goToArtistPage(mActivity, this.mFeaturedItem.getmArtistId(), true);

        if (this.mFeaturedItem.getmSongId() != null &&
                !"".equals(this.mFeaturedItem.getmSongId())) {

            // Sending Analytics Log
            JSONObject songObj = DatabaseHelper.getSongById(mFeaturedItem.getmSongId());
            // The event is logged only when the song and its album are found with the needed
            // fields. Playback below starts either way.
            if (songObj != null && songObj.has("id_album")) {

                JSONObject albumObj = DatabaseHelper.getAlbumById(songObj.getString("id_album"));

                if (albumObj != null && albumObj.has("albums_title") &&
                        albumObj.has("artists_title")) {

                    // The song duration is sent as a string, with an empty fourth value and a
                    // fixed source path.
                    FacebookAnalyticsLogs.logSongPlayEvent(songObj.getString("songs_title"),
                            albumObj.getString("albums_title"), albumObj.getString("artists_title"), "",
                            String.valueOf(songObj.getInt("songs_duration")), "/descopera");
                }
            }

            // The quicklist's current id is set before the player opens the song.
            Quicklist.getInstance().setCurrentPlayingId(this.mFeaturedItem.getmSongId());
            PlayerController.getInstance().openSingle(this.mFeaturedItem.getmSongId(), true);
        }
        if (this.mFeaturedItem.getmPlaylistId() != null &&
                !"".equals(this.mFeaturedItem.getmPlaylistId()))
            NavigationUtils.goToPlaylistPage(mActivity, this.mFeaturedItem.getmPlaylistId(), null, false);

        if (this.mFeaturedItem.getmRadioId() != null &&
                !this.mFeaturedItem.getmRadioId().isEmpty()) {

            final Radio radio = DatabaseHelper.getRadioById(this.mFeaturedItem.getmRadioId());
            // A radio whose label is exactly "radiostream" is opened as a public stream by its id.
            // Any other label switches the quicklist to radio state with that radio's id and
            // label.
            if ("radiostream".equals(radio.getLabel()))
                PlayerController.getInstance().openPublicStream(this.mFeaturedItem.getmRadioId());
            else
                Quicklist.getInstance().setRadioState(true, radio.getId(),
                        "", radio.getLabel());
        }
    }
}
