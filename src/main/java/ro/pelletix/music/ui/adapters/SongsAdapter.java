/*
 * Feeds a list of SongMin items into mini playlist rows. getView reuses a row and its SongHolder
 * through the view tag, fills in title and artist, marks the row that matches the current
 * Quicklist track, dims unavailable songs, hands a DownloadInfo to DownloadUtils for the offline
 * icons, and refreshes the row's OverflowClickListener. A tap on the overflow button goes through
 * SongHolder.onOverflowClicked, which posts a CloseKeyboardEvent and lets that listener open the
 * shared PopupMenuWindow with the details captured at the last bind. Play state is read from the
 * Quicklist and PlayerController singletons, so a row changes only when it is rebound.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.paging.gridview.PagingBaseAdapter;

import java.io.File;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.CloseKeyboardEvent;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SongsAdapter extends PagingBaseAdapter<SongMin> {


    /**
     * One popup is shared by all rows; each listener passes in its own song details when it shows
     * it.
     */
    private PopupMenuWindow mPopup;
    private LayoutInflater mInflater;
    private Activity activity;
    /**
     * Used both to build the descriptor matched against the playing track and as the download's
     * entityFrom.
     */
    private TagFromEnum tagFromEnum;

    public SongsAdapter(Activity activity, TagFromEnum tagFrom) {
        mPopup = new PopupMenuWindow(activity);
        mInflater = activity.getLayoutInflater();
        this.activity = activity;
        this.tagFromEnum = tagFrom;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it show at the next
     * getView.
     */
    public List<SongMin> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SongMin getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongHolder holder;

        // A new row stores its holder as the tag and a recycled row reads it back; both get a
        // fresh listener because the row may now show another song.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_song_mini_playlist, parent, false);
            holder = new SongHolder(convertView);
            holder.listener = new OverflowClickListener();
            convertView.setTag(holder);
        } else {
            holder = (SongHolder) convertView.getTag();
            holder.listener = new OverflowClickListener();
        }

        SongMin current = items.get(position);
        String songTitle = current.getTitle();
        String songId = current.getId();
        String artistTitle = current.getArtistTitle();

        if (holder.artist != null) {
            holder.artist.setText(artistTitle);
        }
        if (holder.title != null) {
            holder.title.setText(songTitle);
        }


        // A row counts as playing when the Quicklist's current track equals this song id and
        // either this descriptor (adapter tag, empty string, row position) equals the current one
        // or UserUtils.isLokal() is true. Otherwise the same song listed at two positions is
        // marked only where the descriptor matches.
        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(tagFromEnum, "", position);
        boolean isServicePlayed = Quicklist.getInstance().getCurrentTrack() != null &&
                Quicklist.getInstance().getCurrentTrack().equals(songId) &&
                ( Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor) ||
                        UserUtils.isLokal()) &&
                Quicklist.getInstance().getCurrentTrack().equals(songId);

        // While playing, the indicator replaces the thumbnail; while paused on this track, both
        // show. The title is bold in both cases, and other rows reset all three because rows are
        // recycled.
        if (isServicePlayed) {
            if (PlayerController.getInstance().isPlaying()) {
                holder.playIndicator.setVisibility(View.VISIBLE);
                holder.thumb.setVisibility(View.GONE);
            } else {
                holder.playIndicator.setVisibility(View.VISIBLE);
                holder.thumb.setVisibility(View.VISIBLE);
            }
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.playIndicator.setVisibility(View.GONE);
            holder.thumb.setVisibility(View.VISIBLE);
            holder.title.setTypeface(Typeface.DEFAULT);
        }

        // Passes blank_song and the cover_medium dimension in pixels to the image loader.
        ImageUtils.loadPicasso(holder.thumb, current.getCoverUrl(), R.drawable.blank_song,
                activity.getResources().getDimensionPixelSize(R.dimen.cover_medium));

        String id = current.getId();
        String albumId = current.getAlbumId();
        String artistId = current.getArtistId();
        String offlinePath = current.getOfflinePath();
        int favorited = current.isFavorite() ? 1 : 0;
        current.getKey();

        // No playlist applies in this list, so the listener gets playlist song id 0 and a null
        // playlist id.
        int playlistSongId = 0;

        // Both branches set every alpha because a recycled row may carry the other state.
        // Unavailable songs use 0.25 for thumbnail, title and overflow and 0.13 for artist and
        // download icons, and their download container is disabled.
        if (current.isEnabled()) {
            holder.unavailable.setVisibility(View.GONE);
            holder.thumb.setAlpha(100 / 100F);
            holder.title.setAlpha(100 / 100F);
            holder.artist.setAlpha(100 / 100F);
            holder.downloadMarkIV.setAlpha(100 / 100F);
            holder.downloadProgressIV.setAlpha(100 / 100F);
            holder.downloadWaitingIV.setAlpha(100 / 100F);
            holder.overflow.setAlpha(100 / 100F);
            holder.downloadContainer.setEnabled(true);
        } else {
            holder.unavailable.setVisibility(View.VISIBLE);
            holder.thumb.setAlpha(25 / 100F);
            holder.title.setAlpha(25 / 100F);
            holder.artist.setAlpha(13 / 100F);
            holder.downloadMarkIV.setAlpha(13 / 100F);
            holder.downloadProgressIV.setAlpha(13 / 100F);
            holder.downloadWaitingIV.setAlpha(13 / 100F);
            holder.overflow.setAlpha(25 / 100F);
            holder.downloadContainer.setEnabled(false);
        }

        // True when the offline path is null, is empty, or has no file behind it. For example, a
        // path kept after its file was deleted still counts as not offline.
        boolean songNotOffline = offlinePath == null || offlinePath.equals("") || (!(new File(offlinePath)).exists());
        DownloadInfo info = new DownloadInfo();
        info.songId = songId;
        // The download source is the media URL with ".hi" appended, and the file name is "title -
        // artist", e.g. "Song - Band".
        info.url = (current.getMediaUrl() + ".hi");
        info.filename = songTitle+" - "+artistTitle;
        info.coverUrl = current.getCoverUrl();
        info.entityFrom = tagFromEnum;
        info.isSongBySong = true;
        info.offlinePath = current.getOfflinePath();
        DownloadUtils.updateDownloadUi(songNotOffline, holder.downloadContainer, info, holder.downloadMarkIV,
                holder.downloadProgressIV, holder.downloadWaitingIV, holder.progressBar);
        // Refreshes the listener with this row's details so the next overflow tap uses the song
        // now shown, not one the recycled row showed before.
        holder.listener.updateDetails(id, artistId, null, albumId, favorited,
                songTitle, artistTitle, playlistSongId, info, current.isEnabled());

        return convertView;
    }

    /**
     * Listener assigned to OverFlow button
     */
    private class OverflowClickListener implements View.OnClickListener {
        /**
         * Snapshot of one row's song, written by updateDetails on every bind and read by onClick.
         */
        private String songId;
        private int favorited;
        private String albumId;
        private String artistId;
        private String songTitle;
        private String artistTitle;
        private String playlistId;
        private int playlistSongId;
        private DownloadInfo info;
        private boolean enabled;

        /**
         * Used to update the information to display when the overflow button is clicked
         *
         * @param sId        Id of the song;
         * @param aId        Id of the artist
         * @param pId        Id of the Playlist
         * @param alId       Id of the album
         * @param fav        Is favorite
         * @param songT      Song title
         * @param artistT    Artist Title
         * @param pSongId    Playlist song Id
         * @param dInfo      Download Info
         * @param enabled    If the song is available
         */
        public void updateDetails(String sId, String aId, String pId, String alId, int fav,
                                  String songT, String artistT, int pSongId, DownloadInfo dInfo, boolean enabled) {
            this.songId = sId;
            this.artistId = aId;
            this.playlistId = pId;
            this.favorited = fav;
            this.albumId = alId;
            this.songTitle = songT;
            this.artistTitle = artistT;
            this.playlistSongId = pSongId;
            this.info = dInfo;
            this.enabled = enabled;
        }

        @Override
        public void onClick(View v) {
            // getView passes favorited as 1 or 0, so favorited <= 0 is true exactly for songs not
            // marked favorite. The add-to-playlist flag passed here is always false.
            boolean isAddToPlaylist = false;
            mPopup.showSong(v, songId, songTitle, artistTitle, albumId, artistId, null, playlistSongId,
                    (favorited <= 0), isAddToPlaylist, true,
                    false, info, enabled);
        }
    }

    /**
     * Views of one row, filled by ButterKnife.bind in the constructor. The row keeps the holder as
     * its tag, so the holder is built once per inflated view.
     */
    class SongHolder {
        @BindView(R.id.song_iv_thumb)
        SquareImageViewPicasso thumb;

        @BindView(R.id.quick_playIndicator)
        ImageView playIndicator;

        @BindView(R.id.song_tv_title)
        TextView title;

        @BindView(R.id.song_tv_artist)
        TextView artist;

        @BindView(R.id.song_btn_overflow)
        ImageButton overflow;

        @BindView(R.id.song_iv_offline)
        ImageView downloadMarkIV;

        @BindView(R.id.song_offline_container)
        FrameLayout downloadContainer;

        @BindView(R.id.song_progress_iv_offline)
        ImageView downloadProgressIV;

        @BindView(R.id.song_waiting_iv_offline)
        ImageView downloadWaitingIV;

        @BindView(R.id.song_iv_unavailable)
        ImageView unavailable;

        @BindView(R.id.horizontal_progressbar)
        ProgressBar progressBar;

        /**
         * getView sets this right after construction and replaces it on every bind;
         * onOverflowClicked relies on it being non-null.
         */
        OverflowClickListener listener;

        public SongHolder(View view) {
            ButterKnife.bind(this, view);
            // Runs after bind, when title and artist are already set.
            UIUtils.setRobotoMediumTypeface(title);
            UIUtils.setRobotoRegularTypeface(artist);
        }

        @OnClick(R.id.song_btn_overflow)
        void onOverflowClicked() {
            // The event is posted before the menu opens, and the overflow button is the view
            // handed to showSong.
            BusProvider.getInstance().post(new CloseKeyboardEvent());
            listener.onClick(overflow);
        }
    }
}
