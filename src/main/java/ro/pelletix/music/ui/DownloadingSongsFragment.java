/*
 * Shows the songs that are downloading or waiting to download, with buttons to play them all or
 * stop them all, and shows progress on each row. updateHeader rebuilds the shared
 * downloadingSongsList from the active downloads and the download queue, writes the queue count
 * into the action bar subtitle, and enables or greys out the stop button. It runs when the title
 * is refreshed, when a download starts and when a download finishes; the last two arrive as Otto
 * bus events. The inner adapter draws each row from that same list. Player broadcasts redraw the
 * rows so the now-playing marker follows the player. The bus and the broadcast receiver are
 * registered in onResume and unregistered in onPause, so events only arrive while the fragment is
 * resumed.
 */
package ro.pelletix.music.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Implements IRefreshable and ABTitleUpdateInterface, so the host can call onRefresh and
 * onABTitleUpdate on it.
 */
public class DownloadingSongsFragment extends LazyFragment implements IRefreshable, ABTitleUpdateInterface {

    private static final String TAG = LogUtils.makeLogTag(DownloadingSongsFragment.class);
    private ListView mList;
    private TextView mEmptyImg;
    /**
     * Shared by updateHeader, the adapter, the click listeners and the stop dialog. A
     * CopyOnWriteArrayList lets rows be read while updateHeader clears and refills it. Each entry
     * is a song JSONObject read by key, such as id_song, songs_title and enabled.
     */
    private CopyOnWriteArrayList<JSONObject> downloadingSongsList = new CopyOnWriteArrayList<JSONObject>();
    private BaseAdapter mAdapter;
    /**
     * Written on each scroll state change by the list's scroll listener.
     */
    private int mScrollState = 0;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onViewCreated.
     */
    private static final String SAVED_OFFSET = "offset";
    private static final String SAVED_LIST = "list";
    private static final String SAVED_EMPTY = "empty";
    private RelativeLayout mPlayIB;
    private RelativeLayout mStopIB;
    private String mScreenFeedback;
    /**
     * Saved and restored through SAVED_OFFSET.
     */
    private int mOffset = 0;
    private LinearLayout mDownloadingPlayComponent;
    private LinearLayout mDownloadedPlayComponent;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Holds the ListView's own saved state, taken either from the restored bundle or in onPause.
     */
    private Parcelable mListState;
    private boolean isEmptyImg = false;


    /**
     * The list state and the empty flag are only written once the view exists. On restore,
     * getParcelable then returns null and getBoolean returns false for those keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_OFFSET, mOffset);
        if (mList != null) {
            outState.putParcelable(SAVED_LIST, mList.onSaveInstanceState());
            outState.putBoolean(SAVED_EMPTY, this.isEmptyImg);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Player broadcast receiver
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onQueueChanged() {
            if (DownloadingSongsFragment.this.mAdapter != null) {
                DownloadingSongsFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onMetaChanged() {
            if (DownloadingSongsFragment.this.mAdapter != null) {
                DownloadingSongsFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPlayStateChanged() {
            if (DownloadingSongsFragment.this.mAdapter != null) {
                DownloadingSongsFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment framework attaches the returned view itself.
        View layout = inflater.inflate(R.layout.list_downloading, null);

        mList = (ListView) layout.findViewById(R.id.list_favorite);
        mEmptyImg = (TextView) layout.findViewById(R.id.grid_empty_iv);
        mPlayIB = (RelativeLayout) layout.findViewById(R.id.fpd_play_b);
        mDownloadingPlayComponent = (LinearLayout) layout.findViewById(R.id.downloading_play_component);
        mDownloadedPlayComponent = (LinearLayout) layout.findViewById(R.id.downloaded_play_component);
        mStopIB = (RelativeLayout) layout.findViewById(R.id.fpd_stop_b);


        return layout;
    }


    /**
     * Restores what onSaveInstanceState stored, then wires up the views found in onCreateView. It
     * must run after onCreateView, because every field it touches is set there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            mOffset = savedInstanceState.getInt(SAVED_OFFSET);
            mListState = savedInstanceState.getParcelable(SAVED_LIST);
            isEmptyImg = savedInstanceState.getBoolean(SAVED_EMPTY);
        }


        // Only the downloading variant of the shared play bar is shown; the downloaded variant
        // stays hidden.
        mDownloadingPlayComponent.setVisibility(View.VISIBLE);
        mDownloadedPlayComponent.setVisibility(View.GONE);
        mStopIB.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopAllDialog();
            }
        });


        TextView playTV = (TextView) view.findViewById(R.id.play_tv);
        playTV.setText(getString(R.string.play_all_songs));


        // Setting the empty view makes the ListView show the no-songs text in its place whenever
        // getCount returns 0.
        mAdapter = new DownloadingSongdAdapter();
        mList.setAdapter(mAdapter);
        mList.setVerticalFadingEdgeEnabled(false);
        UIUtils.setRobotoLightTypeface((TextView) mEmptyImg);
        mEmptyImg.setText(R.string.no_songs_downloading);
        mList.setEmptyView(mEmptyImg);

        mPlayIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plays the whole list as one playlist, tagged FROM_DOWNLOADING and starting at
                // index 0. With an empty list, an empty array is passed to openPlaylist.
                SongPlayDescriptor descriptor = new SongPlayDescriptor(TagFromEnum.FROM_DOWNLOADING, null, 0);
                // The listed songs, in the order shown.
                String[] songs = new String[downloadingSongsList.size()];
                for (int i = 0; i < songs.length; i++) {
                    songs[i] = downloadingSongsList.get(i).getString("id_song");
                }
                PlayerController.getInstance().openPlaylist(songs, descriptor);
            }
        });
        // Plays the tapped row alone. It first records its id in Quicklist as the current playing
        // id, so the adapter can highlight the row.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
                JSONObject song = downloadingSongsList.get(pos);
                Quicklist.getInstance().setCurrentPlayingId(song.getString("id_song"));
                PlayerController.getInstance().openSingle(song.getString("id_song"), true);
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                mScrollState = scrollState;

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }


        });

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

    }


    /**
     * Linear scan by id_song, used by updateHeader to avoid adding the same song twice. Each call
     * costs O(n), so building the list costs O(n²) in the worst case.
     */
    private boolean jsonObjectListContains(String id_song) {

        for (JSONObject jsonObject : downloadingSongsList) {
            if (jsonObject.getString("id_song").equals(id_song)) {
                return true;

            }

        }
        return false;


    }

    /**
     * Returns without doing anything until the adapter exists. It holds the queue object's monitor
     * while it clears and refills the list. Active downloads are added first, in the hash map's
     * iteration order, and songs whose database lookup returns null are skipped. Queued songs
     * follow, each only if its id is not already listed. For example, with song A active and A, B
     * and C queued, the list becomes A, B, C, and the subtitle reads 3 because it counts queue
     * entries only.
     */
    private void updateHeader() {

        if (mAdapter != null && downloadingSongsList != null) {
            synchronized (DownloadQueueManager.getDownloadManagerQueue()) {
                downloadingSongsList.clear();
                int queueSize = 0;

                for (Map.Entry<Long, DownloadInfo> entry : DownloadServiceHelper.getSongDownloadHash().entrySet()) {
                    JSONObject activeSong = DatabaseHelper.getSongById(entry.getValue().songId);
                    if (activeSong != null) {
                        downloadingSongsList.add(activeSong);
                    }

                }
                // Also add the songs still waiting in the download queue
                if (DownloadQueueManager.getDownloadManagerQueue() != null && !DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
                    for (DownloadInfo downloadInfo : DownloadQueueManager.getDownloadManagerQueue()) {
                        JSONObject song = DatabaseHelper.getSongById(downloadInfo.songId);

                        if (song != null && song.getString("id_song") != null && !jsonObjectListContains(song.getString("id_song"))) {
                            downloadingSongsList.add(song);
                        }


                    }
                }

                // queueSize stays 0 when the queue is null or empty, so the subtitle then begins
                // with 0.
                if (DownloadQueueManager.getDownloadManagerQueue() != null && !DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
                    queueSize = DownloadQueueManager.getDownloadManagerQueue().size();
                }

                if (queueSize == -1) {
                    queueSize = 0;
                }

                // Don't remove the white space
                String screenFeedbackString = queueSize + " " + getString(R.string.download_progress_songs);

                // Stored in a field because updateSubtitle reads it from there.
                mScreenFeedback = String.valueOf(screenFeedbackString);
                updateSubtitle();

                mAdapter.notifyDataSetChanged();

                // An empty list disables the stop button and tints its background grey with a
                // MULTIPLY filter. A non-empty list clears the filter to restore the normal look.
                if (downloadingSongsList.isEmpty()) {
                    mStopIB.setEnabled(false);
                    mStopIB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    mStopIB.setEnabled(true);
                    mStopIB.getBackground().setColorFilter(null);
                }

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first drops items left by the previous fragment, so only
        // downloaded_songs_menu is shown.
        menu.clear();

        inflater.inflate(R.menu.downloaded_songs_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Casts the host to MainActivity and wraps the text in an HTML font tag. The color is the
     * resource's int value written in decimal. It assumes updateHeader has already set
     * mScreenFeedback.
     */
    private void updateSubtitle() {
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(
                Html.fromHtml("<font color=" + getResources().getColor(R.color.gray_grid_text) + " size='5'>" + mScreenFeedback + "</font>"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.search_download: {
                // Ignore repeated clicks within half a second
                if (TimeTracker.getmPreventTimer() < System.currentTimeMillis() - 500L) {
                    TimeTracker.setmPreventTimer(System.currentTimeMillis());

                    ((MainActivity) getActivity()).switchContent(SearchFragment
                            .newInstance("/downloading"), false, false, "search_fragment_tag");
                }
                break;
            }
            default:
                break;
        }
        // The superclass result is returned in every case, including after the search screen is
        // opened.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads rows straight from downloadingSongsList, so callers only need notifyDataSetChanged
     * after changing that list.
     */
    class DownloadingSongdAdapter extends BaseAdapter {

        /**
         * The inflater comes from the application context. The popup takes getActivity(), so the
         * adapter must be built while the fragment is attached, as it is in onViewCreated.
         */
        private LayoutInflater mInflater = LayoutInflater.from(Utils.getContext());
        private PopupMenuWindow mPopupMenu = new PopupMenuWindow(getActivity());

        public DownloadingSongdAdapter() {
            mPopupMenu.setLocation("/downloading");
        }

        public boolean isDataSourceAvailable() {
            return downloadingSongsList != null && !downloadingSongsList.isEmpty();

        }


        @Override
        public int getViewTypeCount() {
            // Rows come from getView and configureSongCell, which always inflate the same
            // item_song_mini_playlist layout.
            return 6;
        }

        @Override
        public int getCount() {
            return downloadingSongsList.size();

        }

        /**
         * getItem and getItemId are not used to find songs; rows index downloadingSongsList
         * directly by position.
         */
        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return -2;
        }

        /**
         * Every row reports itself as disabled. Taps are handled by the SongClickListener set on
         * each cell.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }


        @Override
        public View getView(int position, View cell, ViewGroup parent) {

            cell = configureSongCell(cell, parent, position);
            return cell;
        }


        /**
         * Creates or updates a song cell
         *
         * @param cell     View, can be null
         * @param parent   Parent ViewGroup
         * @param position Position of the item to display
         * @return The song cell ready to use
         */
        private View configureSongCell(View cell, ViewGroup parent, int position) {

            SongViewHolder holder;
            // Check if a cached view is available
            if (cell == null) {
                cell = mInflater.inflate(R.layout.item_song_mini_playlist, parent, false);

                holder = new SongViewHolder();
                holder.thumbNIV = (SquareImageViewPicasso) cell.findViewById(R.id.song_iv_thumb);
                holder.titleTV = (TextView) cell.findViewById(R.id.song_tv_title);
                holder.subtitleTV = (TextView) cell.findViewById(R.id.song_tv_artist);
                holder.overflowIB = (ImageButton) cell.findViewById(R.id.song_btn_overflow);
                holder.playIndicator = (ImageView) cell.findViewById(R.id.quick_playIndicator);
                holder.downloadContainer = (FrameLayout) cell.findViewById(R.id.song_offline_container);
                holder.downloadMarkIV = (ImageView) cell.findViewById(R.id.song_iv_offline);
                holder.downloadProgressIV = (ImageView) cell.findViewById(R.id.song_progress_iv_offline);
                holder.downloadWaitingIV = (ImageView) cell.findViewById(R.id.song_waiting_iv_offline);
                // Create and set the click listener
                holder.clickListener = new SongClickListener(position);

                holder.unavailableIV = (ImageView) cell.findViewById(R.id.song_iv_unavailable);
                holder.progressBar = (ProgressBar) cell.findViewById(R.id.horizontal_progressbar);
                UIUtils.setRobotoMediumTypeface(holder.titleTV);
                UIUtils.setRobotoRegularTypeface(holder.subtitleTV);
                cell.setTag(holder);
                cell.setOnClickListener(holder.clickListener);

            } else {
                holder = (SongViewHolder) cell.getTag();
            }
            // If there are no items, there's nothing else to do
            synchronized (downloadingSongsList) {
                if (downloadingSongsList == null || downloadingSongsList.isEmpty() || downloadingSongsList.size() <= position)
                    return cell;

                String songTitle, subtitle, albumId, ownerId;
                final String songId = downloadingSongsList.get(position).getString("id_song");

                songTitle = downloadingSongsList.get(position).getString("songs_title");
                subtitle = downloadingSongsList.get(position).getString("artists_title");
                // The album id is always null for this screen and is passed to the popup menu as
                // is.
                albumId = null;

                ownerId = downloadingSongsList.get(position).getString("id_artist");
                // The favorite flag is read as a boolean from favorites_position and passed to the
                // popup in negated form.
                final boolean isFavorite = downloadingSongsList.get(position).getBoolean("favorites_position");
                String mediaDir = downloadingSongsList.get(position).getString("songs_offline_path");

                ImageUtils.loadPicasso(holder.thumbNIV, downloadingSongsList.get(position).getString("songs_cover_url"), R.drawable.blank_song,
                        (int) Utils.getResources().getDimension(R.dimen.item_details_cover_size));


                holder.titleTV.setText(songTitle);
                holder.subtitleTV.setText(subtitle);

                // Built with this row's position, so it equals the player's descriptor only when
                // playback started from this screen at this index.
                final SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_DOWNLOADING, null, position);

                // Highlights the row only when it is the current track and either the descriptor
                // matches (FROM_DOWNLOADING plus this position) or UserUtils.isLokal() is true.
                if (Quicklist.getInstance().getCurrentTrack() != null && Quicklist.getInstance().getCurrentTrack().equals(songId) && songPlayDescriptor != null
                        && (Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor) || UserUtils.isLokal())
                        && Quicklist.getInstance().getCurrentTrack().equals(songId)) {
                    // While playing, the indicator takes the thumbnail's place. When paused, both
                    // stay visible. Either way the current track's title is bold.
                    if (PlayerController.getInstance().isPlaying()) {
                        holder.playIndicator.setVisibility(View.VISIBLE);
                        holder.thumbNIV.setVisibility(View.GONE);
                    } else {
                        holder.playIndicator.setVisibility(View.VISIBLE);
                        holder.thumbNIV.setVisibility(View.VISIBLE);

                    }

                    holder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    holder.playIndicator.setVisibility(View.GONE);
                    holder.thumbNIV.setVisibility(View.VISIBLE);
                    holder.titleTV.setTypeface(Typeface.DEFAULT);

                }

                // Keeps the shared listener pointed at this row after the cell is recycled.
                holder.clickListener.updatePosition(position);

                // A song counts as offline only when its offline path is non-null, non-empty and
                // names a file that exists. Otherwise songNotOffline is true.
                final boolean songNotOffline = !(mediaDir != null && !mediaDir.equals("") && new File(mediaDir).exists());
                boolean enabled = false;
                // Only the value 1 marks a song as available. Any other value dims the row and
                // disables its download container.
                if (downloadingSongsList.get(position).getInt("enabled") == 1) {
                    enabled = true;
                }
                if (enabled) {
                    // Full opacity is restored here because a recycled cell may have been dimmed
                    // when it last showed a disabled song.
                    holder.unavailableIV.setVisibility(View.GONE);
                    holder.thumbNIV.setAlpha(1.0f);
                    holder.titleTV.setAlpha(1.0f);
                    holder.subtitleTV.setAlpha(1.0f);
                    holder.downloadMarkIV.setAlpha(1.0f);
                    holder.downloadProgressIV.setAlpha(1.0f);
                    holder.downloadWaitingIV.setAlpha(1.0f);
                    holder.overflowIB.setAlpha(1.0f);
                    holder.downloadContainer.setEnabled(true);
                } else {
                    // Disabled rows show the unavailable mark, with the title at 0.25 opacity and
                    // the artist and download icons at 0.13.
                    holder.unavailableIV.setVisibility(View.VISIBLE);
                    holder.thumbNIV.setAlpha(0.25f);
                    holder.titleTV.setAlpha(0.25f);
                    holder.subtitleTV.setAlpha(0.13f);
                    holder.downloadMarkIV.setAlpha(0.13f);
                    holder.downloadProgressIV.setAlpha(0.13f);
                    holder.downloadWaitingIV.setAlpha(0.13f);
                    holder.overflowIB.setAlpha(0.25f);
                    holder.downloadContainer.setEnabled(false);

                }

                // When no running download matches this song id, a DownloadInfo is built from the
                // row data instead. Its URL is the media URL with ".hi" appended, and its file
                // name is "title - artist". updateDownloadUi and the popup therefore always get a
                // non-null info.
                DownloadInfo info = DownloadServiceHelper.getDownloadContainainingValue(songId);
                if (info == null) {

                    info = new DownloadInfo();
                    info.songId = songId;
                    info.url = downloadingSongsList.get(position).getString("songs_media_url") + ".hi";
                    info.filename = songTitle + " - " + subtitle;
                    info.coverUrl = downloadingSongsList.get(position).getString("songs_cover_url");
                    info.entityFrom = TagFromEnum.FROM_DOWNLOADING;
                    info.offlinePath = mediaDir;
                }
                DownloadUtils.updateDownloadUi(songNotOffline, holder.downloadContainer, info, holder.downloadMarkIV, holder.downloadProgressIV, holder.downloadWaitingIV, holder.progressBar);
                // Copied into final locals so the overflow listener created below can capture
                // them.
                final DownloadInfo finalInfo = info;
                final boolean finalEnabled = enabled;
                holder.overflowIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the song popup for this row, using the row's values as they were
                        // when the cell was bound.
                        mPopupMenu.showSong(view, songId, songTitle, subtitle, albumId, ownerId, null, 0,
                                !isFavorite, true, true, false, finalInfo, finalEnabled);

                    }
                });


            }
            return cell;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        /**
         * Private class for holding song cell info. This cuts down the number
         * of findViewById calls.
         */
        class SongViewHolder {
            SquareImageViewPicasso thumbNIV;
            TextView titleTV;
            TextView subtitleTV;
            TextView durationTV;
            ImageView playIndicator;
            ImageView favorite;
            ImageButton overflowIB;
            SongClickListener clickListener;
            FrameLayout downloadContainer;
            ImageView downloadMarkIV;
            ImageView downloadProgressIV;
            ImageView downloadWaitingIV;
            ImageView unavailableIV;
            ProgressBar progressBar;
        }

        /**
         * Plays the song of a cell when the cell is clicked.
         */
        class SongClickListener implements View.OnClickListener {
            private int mPosition;

            public SongClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View view) {
                if (downloadingSongsList != null) {
                    // Does the same as the list's item click: it records the playing id, then
                    // opens the song alone. get throws IndexOutOfBoundsException if the list has
                    // shrunk below mPosition.
                    JSONObject song = downloadingSongsList.get(mPosition);
                    Quicklist.getInstance().setCurrentPlayingId(song.getString("id_song"));
                    PlayerController.getInstance().openSingle(song.getString("id_song"), true);
                }
            }


            public void updatePosition(int position) {
                mPosition = position;
            }
        }
    }

    /**
     * Needs an attached activity for the dialog builder. Only the positive button acts: it cancels
     * every download through DownloadServiceHelper, empties the local list and redraws, which
     * brings up the empty view. Cancel and the negative button just dismiss the dialog.
     */
    private void showStopAllDialog() {


        new AlertDialog
                .Builder(getActivity())
                .setTitle(Utils.loadStringFromResource(R.string.download_stop_all_title))
                .setMessage(Utils.loadStringFromResource(R.string.download_stop_all_msg))
                .setPositiveButton(Utils.loadStringFromResource(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DownloadServiceHelper.cancelDownloads();
                        DownloadingSongsFragment.this.downloadingSongsList.clear();
                        DownloadingSongsFragment.this.mAdapter.notifyDataSetChanged();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setNegativeButton(Utils.loadStringFromResource(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Otto may post from a non-UI thread, so the work is moved to the UI thread. It is only
     * reachable between onResume and onPause, when getActivity() is attached. Nothing happens
     * until the adapter exists.
     */
    @Subscribe
    public void onDownloadSongUpdated(final SongProgressEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the no-space case is handled, every download is cancelled, not only the
                    // one that failed.
                    if (event.getEventType().equals(DownloadEventType.FINISH) && event.getProgress() == -3) {
                        // This means user has no memory left to download music. Just
                        // alert the user and cancel download
                        Crouton.makeText(getActivity(), R.string.no_space, Constants.CROUTON_STYLE_ALERT,
                                (FrameLayout) getActivity().findViewById(R.id.crouton_container_general)).show();
                        DownloadServiceHelper.cancelDownloads();
                    }
                    // Each progress event redraws the rows so progress bars advance. Only FINISH
                    // events rebuild the list, which removes the completed song.
                    DownloadingSongsFragment.this.mAdapter.notifyDataSetChanged();
                    if (event.getEventType().equals(DownloadEventType.FINISH)) {
                        updateHeader();
                    }
                }
            });


        }
    }

    /**
     * Rebuilds the list on the UI thread so a newly started download shows up. Unlike the progress
     * handler it does not check mAdapter first, but updateHeader does nothing while the adapter is
     * null.
     */
    @Subscribe
    public void onDownloadStartEventReceived(final DownloadStartEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHeader();

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The metric is recorded only when the fragment becomes visible while already resumed.
        if (isVisibleToUser && isResumed()) {
            KissMetricsHelper.markVisitedFavoriteSongs();
        }
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Saves the scroll state and undoes both registrations made in onResume. Unregistering
     * something that was never registered throws, with both Android receivers and Otto, so the two
     * methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mList != null) {
            mListState = mList.onSaveInstanceState();
        }

        getActivity().unregisterReceiver(mPlayerReceiver);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public String getToBeSavedFragment() {

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here means bus events and player broadcasts arrive only while the fragment
        // is resumed.
        BusProvider.getInstance().register(this);
        Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);

    }

    /**
     * Turns off the drawer indicator, then sets the title and runs updateHeader only when the
     * action bar exists. Without that check, updateSubtitle would call setSubtitle on a null
     * action bar.
     */
    @Override
    public void onABTitleUpdate() {

        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        if (((MainActivity) getActivity()).getSupportActionBar()!=null) {

            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.download_progress) + "...");
            updateHeader();
        }
    }
}
