/*
 * Shows at most one card for the search's top result, which may be a Song, Artist, Album or
 * Playlist. updateTopResult swaps in a new result and search string and triggers a rebind.
 * onBindViewHolder branches on the result's runtime type to fill the type label, title, subtitle
 * and thumbnail; for songs only, it also shows the playing state and the download state. Tapping
 * the card plays the song or opens the entity's page, and the non-song branches first record the
 * search string through saveHistory. The overflow button opens a popup menu built for the result's
 * type. mTopResult is state shared by binding, both click handlers and the cover loader.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.BuildConfig;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.SearchSongPlayEvent;
import ro.pelletix.music.model.Album;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Playlist;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SearchTopResultsRecyclerAdapter extends RecyclerView.Adapter<SearchTopResultsRecyclerAdapter.TopResultHolder> {

    /**
     * Null means the list is empty. Any object outside the four handled types still yields one
     * card, with empty texts.
     */
    private Object mTopResult;
    Activity mContext;
    View view;
    private LayoutInflater mInflater;
    /**
     * Read only by the artist click branch, to ignore quick repeat taps.
     */
    private long lastTimeClicked = 0;
    /**
     * The query that produced mTopResult. saveHistory appends it to the stored history.
     */
    private String currentSearchString;

    public SearchTopResultsRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void updateTopResult(Object topResult, String currentSearchString) {
        // This compares references. A distinct but equal result still triggers a rebind. Passing
        // the same instance with a new search string leaves both fields unchanged.
        if (mTopResult != topResult) {
            this.currentSearchString = currentSearchString;
            this.mTopResult = topResult;
            notifyDataSetChanged();
        }
    }

    @Override
    public TopResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        view = mInflater.inflate(R.layout.item_recycler_top_result, viewGroup, false);
        return new TopResultHolder(view);
    }

    @Override
    public void onBindViewHolder(final TopResultHolder topResultHolder, final int i) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) topResultHolder.container.getLayoutParams();
        // Same width rule as the suggestion card: for a 1080px screen at density 3, 1080 - 30 =
        // 1050px.
        layoutParams.width = (int) (UIUtils.getScreenSize().x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, mContext.getResources().getDisplayMetrics()));
        topResultHolder.container.setLayoutParams(layoutParams);
        // Defaults are restored before the type branch, so a card previously bound to a playing
        // song does not keep the indicator or the bold title.
        topResultHolder.playIndicator.setVisibility(View.GONE);
        topResultHolder.thumnailNIV.setVisibility(View.VISIBLE);
        topResultHolder.titleTV.setTypeface(Typeface.DEFAULT);
        // Fields a type does not set stay empty. For example, an Artist leaves the subtitle blank.
        String type = "";
        String title = "";
        String artist = "";


        if (mTopResult instanceof Song) {
            String songId = ((Song) mTopResult).getId();
            type = mContext.getString(R.string.top_result_type_song);
            title = ((Song) mTopResult).getTitle();
            artist = ((Song) mTopResult).getArtist().getTitle();
            String duration = String.valueOf(UIUtils.formatSecondsToDuration(((Song) mTopResult).getDuration()));
            //Highlight whether this song is currently playing and its from search top result
            SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_SEARCH_TOP_RESULTS, null, i);
            // The song is highlighted only when the current track's id matches and the current
            // play descriptor equals one for search top results at position i. Because there is
            // one item, i is 0, which matches the descriptor the click handler builds. While
            // playing, the indicator replaces the thumbnail; while paused, both are shown.
            if (Quicklist.getInstance().getCurrentTrack() != null && Quicklist.getInstance().getCurrentTrack().equals(((Song) mTopResult).getId())
                    && songPlayDescriptor.equals(Quicklist.getInstance().getCurrentSongPlayDescriptor())) {
                if (PlayerController.getInstance().isPlaying()) {
                    topResultHolder.playIndicator.setVisibility(View.VISIBLE);
                    topResultHolder.thumnailNIV.setVisibility(View.GONE);
                } else {
                    topResultHolder.playIndicator.setVisibility(View.VISIBLE);
                    topResultHolder.thumnailNIV.setVisibility(View.VISIBLE);
                }
                topResultHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                topResultHolder.playIndicator.setVisibility(View.GONE);
                topResultHolder.thumnailNIV.setVisibility(View.VISIBLE);
                topResultHolder.titleTV.setTypeface(Typeface.DEFAULT);
            }
            //Pass to the Cover Image view the cover url
            topResultHolder.downloadContainer.setVisibility(View.VISIBLE);
            String imageUrl = ((Song) mTopResult).getCoverUrl();
            // Captures the result this bind was for, so the late callback can tell whether the
            // card has since moved to another result.
            final Object boundResult = mTopResult;

            // The cover is downloaded off the main thread; onPostExecute runs on the main thread,
            // where it can touch the views.
            new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... urls) {
                    Bitmap image = null;
                    try {
                        image = ImageUtils.getImageBitmapFromUrl(urls[0]);
                    } catch (Exception e) {
                        if (BuildConfig.DEBUG) {
                            Utils.logException(e);
                        }
                    }
                    return image;
                }

                @Override
                protected void onPostExecute(final Bitmap image) {
                    // If updateTopResult replaced the result while the download was running, the
                    // stale bitmap is dropped instead of being shown on the new card.
                    if (mTopResult != boundResult) {
                        return;
                    }
                    if (image == null) {
                        topResultHolder.thumnailNIV.setImageResource(R.drawable.blank_song);
                    } else {
                        topResultHolder.thumnailNIV.setImageBitmap(image);

                    }

                }

            }.execute(imageUrl);
            JSONObject songObject = DatabaseHelper.getSongById(songId);
            String songOfflinePath = DatabaseHelper.getSongOfflinePath(songId);
            // A download is offered when no offline path is stored, the path is empty, or the file
            // no longer exists. For example, a stored path whose file was deleted gives true.
            boolean canDownload = songOfflinePath == null || songOfflinePath.equals("") || !new File(songOfflinePath).exists();
            //Check if this song is offline available and mark it visually
            if (songObject != null) {
                // The download views are refreshed only when the song is in the local database.
                // Otherwise they keep whatever state they had, though the container is still made
                // visible.
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.songId = songId;
                downloadInfo.url = songObject.getString("songs_media_url") + ".hi";
                // Produces a name like "Title - Artist" from the texts chosen above.
                downloadInfo.filename = title + " - " + artist;
                downloadInfo.coverUrl = songObject.getString("songs_cover_url");
                downloadInfo.entityFrom = TagFromEnum.FROM_SEARCH_TOP_RESULTS;
                downloadInfo.isSongBySong = true;
                downloadInfo.offlinePath = songObject.getString("songs_offline_path");
                DownloadUtils.updateDownloadUi(canDownload, topResultHolder.downloadContainer, downloadInfo,
                        topResultHolder.downloadMarkIV, topResultHolder.downloadProgressIV, topResultHolder.downloadWaitingIV,
                        topResultHolder.progressBar);
            }

        } else if (mTopResult instanceof Artist) {
            type = mContext.getString(R.string.top_result_type_artist);
            title = ((Artist) mTopResult).getTitle();
            // Artist and Album covers go through Picasso with their own placeholder, and the
            // download container is hidden because only songs can be downloaded from this card.
            ImageUtils.loadPicasso(topResultHolder.thumnailNIV, ((Artist) mTopResult).getCoverUrl(),
                    R.drawable.blank_artist, (int) mContext.getResources().getDimension(R.dimen.item_details_cover_size));
            topResultHolder.downloadContainer.setVisibility(View.GONE);

        } else if (mTopResult instanceof Album) {
            type = mContext.getString(R.string.top_result_type_album);
            title = ((Album) mTopResult).getTitle();
            artist = ((Album) mTopResult).getArtist().getTitle();
            ImageUtils.loadPicasso(topResultHolder.thumnailNIV, ((Album) mTopResult).getCoverUrl(),
                    R.drawable.blank_album, (int) mContext.getResources().getDimension(R.dimen.item_details_cover_size));
            topResultHolder.downloadContainer.setVisibility(View.GONE);

        } else if (mTopResult instanceof Playlist) {
            type = mContext.getString(R.string.top_result_type_playlist);
            title = ((Playlist) mTopResult).getTitle();
            // Builds a subtitle such as "1 follow · 30 songs". The plural form is chosen by the
            // follower count, which is also the number inserted.
            artist = mContext.getResources().getQuantityString(R.plurals.follows, ((Playlist) mTopResult).getCountFollowers(),
                    ((Playlist) mTopResult).getCountFollowers()) + " \u00B7 " + ((Playlist) mTopResult).getCountSongs() + " " + mContext.getString(R.string.section_songs);
            ImageUtils.loadPicasso(topResultHolder.thumnailNIV, ((Playlist) mTopResult).getCoverUrl(),
                    R.drawable.placeholder_playlist, (int) mContext.getResources().getDimension(R.dimen.item_details_cover_size));
            topResultHolder.downloadContainer.setVisibility(View.GONE);
        }
        topResultHolder.typeTV.setText(type);
        topResultHolder.titleTV.setText(title);
        topResultHolder.artistTV.setText(artist);
    }

    @Override
    public int getItemCount() {
        // One card while a result is set, none when it is null.
        return mTopResult != null ? 1 : 0;
    }

    class TopResultHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.top_irp_card_container)
        RelativeLayout container;

        @BindView(R.id.top_result_iv_thumb)
        SquareImageViewPicasso thumnailNIV;

        @BindView(R.id.top_result_iv_unavailable)
        ImageView unavailableIV;

        @BindView(R.id.quick_playIndicator)
        ImageView playIndicator;

        @BindView(R.id.top_result_tv_type)
        TextView typeTV;

        @BindView(R.id.top_result_tv_title)
        TextView titleTV;

        @BindView(R.id.top_result_tv_artist)
        TextView artistTV;

        @BindView(R.id.top_result_btn_overflow)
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


        public TopResultHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Applied once per holder, since the subtitle font does not change between binds.
            UIUtils.setRobotoLightTypeface(artistTV);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mTopResult instanceof Song) {
                        if ((Song) mTopResult != null) {
                            final Song song = (Song) mTopResult;
                            // If the song is not yet in the local database, the tap only asks the
                            // sync service to fetch it and nothing plays. A later tap can then
                            // play it.
                            if (DatabaseHelper.getSongById(song.getId()) == null) {
                                SyncServiceHelper.trySongGet(song.getId());
                            } else {
                                // Position 0 matches the descriptor onBindViewHolder compares
                                // against, so the card shows as playing after a rebind.
                                SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_SEARCH_TOP_RESULTS, null, 0);
                                PlayerController.getInstance().openPlaylist(new String[]{song.getId()}, songPlayDescriptor);
                                //Post the play event after a short delay
                                Handler handler = new Handler(Looper.getMainLooper());
                                // After 30 ms, the event is posted on the main thread, once
                                // openPlaylist has been asked to start the song.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        BusProvider.getInstance().post(new SearchSongPlayEvent());
                                    }
                                }, 30);
                            }
                        }
                    } else if (mTopResult instanceof Artist) {
                        Artist artist = (Artist) mTopResult;
                        // Only artist taps are throttled. Taps at 1000 ms and 1200 ms open one
                        // page, because the gap of 200 is not above 300.
                        if (System.currentTimeMillis() - lastTimeClicked > 300) {
                            lastTimeClicked = System.currentTimeMillis();
                            saveHistory();
                            NavigationUtils.goToArtistPage(mContext, artist.getId(), true);
                        }
                    } else if (mTopResult instanceof Album) {
                        saveHistory();
                        Album album = (Album) mTopResult;
                        NavigationUtils.goToAlbumPage(mContext, album.getId(), true);
                    } else if (mTopResult instanceof Playlist) {
                        saveHistory();
                        Playlist playlist = (Playlist) mTopResult;
                        // Unlike the artist and album branches, which pass true, this passes false
                        // as the last argument, together with a source tag.
                        NavigationUtils.goToPlaylistPage(mContext, playlist.getId(), "from_search", false);
                    }
                }
            });
        }

        @OnClick(R.id.top_result_btn_overflow)
        void onOverflowClicked() {
            // Every menu variant is anchored to titleTV. Favorite flags are negated, so true is
            // passed when the entity is not yet a favorite.
            PopupMenuWindow popupMenuWindow = new PopupMenuWindow(mContext);

            if (mTopResult instanceof Song) {
                Song song = (Song) mTopResult;
                popupMenuWindow.showSong(titleTV, song.getId(), song.getId(), song.getArtist().getTitle(),
                        song.getAlbum().getId(), song.getArtist().getId(), null, 0, !DatabaseHelper.isEntityInFavorite(song.getId(), "song"), true, true,
                        false, DownloadServiceHelper.getDownloadInfo(song.getId(), TagFromEnum.FROM_SEARCH_TOP_RESULTS, null, true), song.isEnabled());
            } else if (mTopResult instanceof Artist) {
                Artist artist = (Artist) mTopResult;
                popupMenuWindow.showArtist(titleTV, artist.getId(),
                        !DatabaseHelper.isEntityInFavorite(artist.getId(), "artist"),
                        artist.getTitle());
            } else if (mTopResult instanceof Album) {
                Album album = (Album) mTopResult;
                popupMenuWindow.showAlbum(titleTV, album.getId(), album.getArtist().getId(),
                        !DatabaseHelper.isEntityInFavorite(album.getId(), "album"),
                        false, album.getTitle());
            } else if (mTopResult instanceof Playlist) {
                Playlist playlist = (Playlist) mTopResult;
                popupMenuWindow.showPlaylist(titleTV, playlist.getId(), true,
                        DatabaseHelper.isPlaylistFollowed(playlist.getId()), null, playlist.getTitle());
            }
        }
    }

    /**
     * Records currentSearchString in the persisted search history, keeping at most ten entries.
     * The last array element is the newest. A search equal to the newest entry is skipped, so a
     * run of repeats is stored once. For example, with ten stored entries a new query makes
     * eleven, and remove(0) drops the oldest to return to ten.
     */
    public void saveHistory() {

        JSONArray searchHistoryJsonArray;
        String searchHistory = UserUtils.getSearchHistory();
        // An empty stored string or an empty array starts a fresh history. Only a non-empty array
        // has a newest entry to compare against.
        if (searchHistory.isEmpty() || searchHistory.equals("[]")) {
            searchHistoryJsonArray = new JSONArray();
        } else {
            searchHistoryJsonArray = new JSONArray(searchHistory);
            //check newest entry
            String newest = (String) searchHistoryJsonArray.get(searchHistoryJsonArray.length() - 1);
            if (newest.equals(currentSearchString)) {
                return;
            }
        }
        // A null or empty search string is not appended, but the history is still written back
        // unchanged.
        if (currentSearchString != null && !currentSearchString.isEmpty())
            searchHistoryJsonArray.put(currentSearchString);
        if (searchHistoryJsonArray.length() > 10)
            searchHistoryJsonArray.remove(0);
        UserUtils.saveSearchHistory(searchHistoryJsonArray.toString());
    }


    /**
     * Returns true only with mobile access and when the item is either available or the user is
     * not in the lokal mode. For example, an unavailable song for a lokal user gives false. Any
     * other type, or null, gives false.
     */
    private boolean isAvailableForPlay(Object resultItem) {

        if (resultItem instanceof Song)
            return UserUtils.hasMobileAccess() && ((!((Song) resultItem).isUnavailable() || !UserUtils.isLokal()));

        else if (resultItem instanceof Artist)
            return UserUtils.hasMobileAccess() && ((!((Artist) resultItem).isUnavailable() || !UserUtils.isLokal()));

        else if (resultItem instanceof Playlist)
            return UserUtils.hasMobileAccess() && ((!((Playlist) resultItem).isUnavailable() || !UserUtils.isLokal()));

        else if (resultItem instanceof Album)
            return UserUtils.hasMobileAccess() && ((!((Album) resultItem).isUnavailable() || !UserUtils.isLokal()));

        return false;
    }

}
