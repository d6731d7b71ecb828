/*
 * Shows song search results in a RecyclerView and starts playback from them. onBindViewHolder
 * highlights the row of the track currently loaded from this search position and fills the title,
 * artist and cover. For songs found in the local database it also builds a DownloadInfo to update
 * the offline-status views. Tapping a row either asks the sync service for a song that is not in
 * the database or hands the whole result list to PlayerController starting at the tapped index,
 * and then posts a SearchSongPlayEvent on the bus shortly after. The overflow button opens a song
 * popup menu built from the same database record.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.SearchSongPlayEvent;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SearchSongRecyclerAdapter extends RecyclerView.Adapter<SearchSongRecyclerAdapter.SongHolder> {

    /**
     * Holds the most recently inflated item view; each onCreateViewHolder call overwrites it.
     */
    View view;
    private List<Song> mSongs;
    private LayoutInflater mInflater;
    private Activity mContext;


    public SearchSongRecyclerAdapter(Activity context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Lists are compared by reference, so the same list object with changed contents does not
     * trigger a refresh here; notifyData serves that case.
     */
    public void updateSongs(List<Song> songs) {
        if (mSongs != songs) {
            mSongs = songs;
            notifyDataSetChanged();
        }
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        view = mInflater.inflate(R.layout.item_recycler_song, viewGroup, false);
        // Needs mSongs to be set by updateSongs before the first view is created. With five or
        // fewer results, the card container is given the screen width minus 5dp. Example: on a
        // 1080 px screen at density 3, 5dp is 15 px, so the card is 1065 px wide.
        if (view != null && mSongs.size() <= 5) {
            View containerCV = view.findViewById(R.id.irp_card_container);
            WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (containerCV != null) {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
                containerCV.setLayoutParams(new ViewGroup.LayoutParams(size.x - padding, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        SongHolder holder = new SongHolder(view);
        return holder;
    }

    /**
     * Rebinds all rows without replacing the list, for state changes that live outside mSongs,
     * such as the current track or download progress.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SongHolder songHolder, int i) {
        Song song = mSongs.get(i);

        songHolder.titleTV.setText(song.getTitle());
        songHolder.artistTV.setText(song.getArtist().getTitle());


        final String songId = song.getId();
        final String title = song.getTitle();
        final String artist = song.getArtist().getTitle();
        TagFromEnum entityFrom = TagFromEnum.FROM_SEARCH;
        String entityId = null;


        // Built exactly as the click handler builds it for the same index. A row counts as current
        // only if both the song id and this descriptor match Quicklist, so the same song played
        // from another source or position is not highlighted.
        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(entityFrom, entityId, i);
        if (Quicklist.getInstance().getCurrentTrack() != null &&
                Quicklist.getInstance().getCurrentTrack().equals(song.getId()) &&
                songPlayDescriptor.equals(Quicklist.getInstance().getCurrentSongPlayDescriptor())) {
            // While playing, the indicator replaces the thumbnail; when paused, both are shown. In
            // either case the title is bold.
            if (PlayerController.getInstance().isPlaying()) {
                songHolder.playIndicator.setVisibility(View.VISIBLE);
                songHolder.thumnailNIV.setVisibility(View.GONE);
            } else {
                songHolder.playIndicator.setVisibility(View.VISIBLE);
                songHolder.thumnailNIV.setVisibility(View.VISIBLE);
            }
            songHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            // Visibility and typeface are reset in this branch because holders are recycled and
            // may still carry current-track styling.
            songHolder.playIndicator.setVisibility(View.GONE);
            songHolder.thumnailNIV.setVisibility(View.VISIBLE);

            songHolder.titleTV.setTypeface(Typeface.DEFAULT);
        }

        String offlineSongPath = DatabaseHelper.getSongOfflinePath(song.getId());
        // The song counts as online unless a non-empty offline path is stored and a file exists at
        // that path.
        boolean isOnline = (offlineSongPath == null || offlineSongPath.equals("") || !new File(offlineSongPath).exists());

        String cover = song.getCoverUrl();

        ImageUtils.loadPicasso(songHolder.thumnailNIV, cover, R.drawable.blank_song, (int) mContext.getResources().getDimension(R.dimen.item_details_cover_size));

        // The download views are updated only when the song exists in the database; otherwise they
        // keep whatever state they last showed.
        JSONObject cursor = DatabaseHelper.getSongById(songId);
        if (cursor != null) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.songId = songId;
            // The download URL is the stored media URL with ".hi" appended, and the file name is
            // "title - artist".
            downloadInfo.url = cursor.getString("songs_media_url") + ".hi";
            downloadInfo.filename = title + " - " + artist;
            downloadInfo.coverUrl = cursor.getString("songs_cover_url");
            downloadInfo.entityFrom = entityFrom;
            downloadInfo.isSongBySong = true;
            downloadInfo.offlinePath = cursor.getString("songs_offline_path");
            DownloadUtils.updateDownloadUi(isOnline, songHolder.downloadContainer, downloadInfo, songHolder.downloadMarkIV, songHolder.downloadProgressIV, songHolder.downloadWaitingIV, songHolder.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        // Zero items until updateSongs supplies a list.
        return mSongs != null ? mSongs.size() : 0;
    }

    class SongHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.song_iv_thumb)
        SquareImageViewPicasso thumnailNIV;

        @BindView(R.id.song_iv_unavailable)
        ImageView unavailableIV;

        @BindView(R.id.quick_playIndicator)
        ImageView playIndicator;

        @BindView(R.id.song_tv_title)
        TextView titleTV;

        @BindView(R.id.song_tv_artist)
        TextView artistTV;

        @BindView(R.id.song_btn_overflow)
        ImageButton overflowIB;

        @BindView(R.id.song_iv_offline)
        ImageView downloadMarkIV;

        @BindView(R.id.song_offline_container)
        FrameLayout downloadContainer;

        @BindView(R.id.song_progress_iv_offline)
        ImageView downloadProgressIV;

        @BindView(R.id.song_waiting_iv_offline)
        ImageView downloadWaitingIV;

        @BindView(R.id.horizontal_progressbar)
        ProgressBar progressBar;

        public SongHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The font is applied once per holder at creation, so onBindViewHolder only switches
            // the title between bold and normal style.
            UIUtils.setRobotoMediumTypeface(titleTV);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Ignores taps while the holder has no adapter position, for example during a
                    // pending data change.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A song without an id does nothing on tap.
                    if (mSongs.get(getPosition()).getId() != null) {

                        // A song missing from the local database is only requested through
                        // SyncServiceHelper; nothing plays on this tap.
                        if (DatabaseHelper.getSongById(mSongs.get(getPosition()).getId()) == null) {
                            SyncServiceHelper.trySongGet(mSongs.get(getPosition()).getId());
                            return;
                        }

                        TagFromEnum entityFrom = TagFromEnum.FROM_SEARCH;
                        String entityId = null;
                        // The tapped index is both the queue start position and part of the
                        // descriptor, which matches the one onBindViewHolder builds, so this row
                        // is highlighted once playback starts.
                        int positionInQuicklist = getPosition();
                        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(entityFrom, entityId, positionInQuicklist);
                        // The entire result list becomes the play queue, not just the tapped song.
                        String[] songs = MusicUtils.getSongListForList(mSongs);
                        PlayerController.getInstance().openPlaylist(songs, songPlayDescriptor);
                        // The event is posted on the main thread 30 ms after openPlaylist returns.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.getInstance().post(new SearchSongPlayEvent());
                            }
                        }, 30);
                    }
                }
            });
        }

        @OnClick(R.id.song_btn_overflow)
        void onOverflowClicked() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PopupMenuWindow popupMenu = new PopupMenuWindow(mContext);
            Song song = mSongs.get(getPosition());

            // The menu is shown only for songs found in the local database.
            JSONObject cursor = DatabaseHelper.getSongById(song.getId());
            if (cursor != null) {
                final int status = -1;

                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.songId = song.getId();
                downloadInfo.status = status;
                downloadInfo.url = cursor.getString("songs_media_url") + ".hi";
                downloadInfo.filename = song.getTitle();
                downloadInfo.coverUrl = song.getCoverUrl();
                // Unlike row binding, this DownloadInfo uses FROM_SEARCH_TOP_RESULTS as its
                // source, the title alone as the file name, and the song's own cover URL instead
                // of the database record's.
                downloadInfo.entityFrom = TagFromEnum.FROM_SEARCH_TOP_RESULTS;
                downloadInfo.entityId = null;
                downloadInfo.isSongBySong = true;

                // The favourite argument is the negation of isEntityInFavorite, so it is true when
                // the song is not yet a favourite.
                popupMenu.showSong(titleTV, song.getId(), song.getTitle(), song.getArtist().getTitle(), song.getAlbum().getId(),
                        song.getArtist().getId(), null, 0, !DatabaseHelper.isEntityInFavorite(song.getId(), "song"), true, true, false, downloadInfo, song.isEnabled());
            }

        }
    }
}
