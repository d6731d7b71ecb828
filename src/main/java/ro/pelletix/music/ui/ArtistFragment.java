/*
 * Shows one artist's page: a collapsing header with cover, play, save-as-playlist and download
 * buttons, above a list that mixes the artist's top songs, last album, albums, singles,
 * compilations and similar artists. onCreate reads the artist record from the local database.
 * onViewCreated wires the buttons and starts one CursorLoader per section, and each finished
 * cursor goes to the inner ArtistAdapter, which rebuilds a flat list of row kinds that getView
 * renders. Sync requests go out through SyncServiceHelper; the two LoadingReceivers registered in
 * onResume restart the loaders when a sync ends, and bus and player events redraw rows or reload
 * songs. onResume and onPause register and unregister the same receivers and bus subscription, and
 * scrolling slides the header up while the toolbar title fades in.
 */
package ro.pelletix.music.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v8.renderscript.RenderScript;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.FavoriteChangedEvent;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.interfaces.OnBackListenerInterface;
import ro.pelletix.music.io.QueryAlbums;
import ro.pelletix.music.io.QueryArtists;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.ui.widgets.TopAlignedImageView;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.ShareUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.ManifestCacheManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Besides the cursor loader callbacks, the page implements IRefreshable, OnBackListenerInterface
 * and ABTitleUpdateInterface. onRefresh is empty, onBackPressed returns false, and onABTitleUpdate
 * restyles the toolbar for this page.
 */
public class ArtistFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable,
        OnBackListenerInterface, ABTitleUpdateInterface {

    /**
     * Ids passed to restartLoader. onCreateLoader switches on them to build each section's query,
     * and onLoadFinished switches on them to decide which adapter cursor the result replaces.
     */
    protected static final int LOADER_SONGS = 0;
    protected static final int LOADER_ALBUMS = 1;
    protected static final int LOADER_SINGLES = 2;
    protected static final int LOADER_COMPILATIONS = 3;
    protected static final int LOADER_SIMILARS = 4;
    protected static final int LOADER_FILTER_SONGS = 5;
    protected static final int LOADER_LAST_ALBUM = 6;

    /**
     * Argument keys and artist_type values. ARTIST_TYPE_ALBUMS, _SINGLES and _COMPILATIONS are
     * also bound as the artist_type selection argument in onCreateLoader. The see-all and search
     * rows pass a type to ArtistDetailsFragment under ARTIST_TYPE. When ARTIST_PLAY is true in the
     * arguments, playback starts once the first non-empty song list arrives.
     */
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_TYPE = "artist_type";
    public static final String ARTIST_TYPE_SEARCH = "artist_type_search";
    public static final String ARTIST_TYPE_ALBUMS = "artist_type_albums";
    public static final String ARTIST_TYPE_SINGLES = "artist_type_singles";
    public static final String ARTIST_TYPE_TOP = "artist_type_top";
    public static final String ARTIST_TYPE_COMPILATIONS = "artist_type_compilations";
    public static final String ARTIST_PLAY = "artist_play";

    private String mArtistId;
    private ListView mListView;
    private ArtistAdapter mAdapter;
    private TextView mHeaderTitleTV;
    private LoadingReceiver mArtistSongsReceiver, mArtistSummaryReceiver;
    private TextView mNoSongsTV;
    private View mHeader;
    /**
     * Song ids of the last non-empty songs cursor, in list order, and null until one arrives.
     * Play, save and download are enabled only while it is non-empty, and its size is compared
     * with each new songs cursor to detect a changed list.
     */
    private List<String> songsIds;
    private ProgressBar mPreloaderPB;
    private CircleImageView mUnavailableIV;
    /**
     * Set by ArtistSongsReceiver when a songs sync ends or reports a message. Save, download and
     * play stay disabled until then, even while cached songs are already listed.
     */
    private boolean artistSongsLoaded = false;
    private RelativeLayout playB;
    /**
     * wasPlayStarted is set by playAction and by song clicks. It is cleared when a later songs
     * cursor with a different count reopens the player queue. isRestoredFromBackStack is set in
     * onCreate and read through isRestoredFromBackstack.
     */
    private boolean mIsShufflePlay, mSearchFocused = false, wasPlayStarted = false, isRestoredFromBackStack = false;
    private ProgressBar mContentPreloaderPB;
    private JSONObject artist;
    private String mArtistTitle;
    private boolean mIsFavorite;
    private RelativeLayout mDownloadIB;
    private RelativeLayout mSaveB;
    private ProgressBar mDownloadPB;
    private ImageView mDownloadIV, mDownloadDoneIV;
    private TextView mDownloadTV;
    private TextView mSaveTV;
    private TextView abTitle;
    /**
     * The saved playlist found by the title from getCurrentPlaylistName, or null when none exists.
     * It decides the save label, the download click path and the three looks of the download
     * button.
     */
    private JSONObject playlist;
    TopAlignedImageView mThumbBackgroundIV;
    ViewGroup croutonView;
    ImageView mThumbIV;
    /**
     * Becomes true once a downloaded cover is shown. After that, updateCover returns at once and
     * onLoadFinished stops calling it.
     */
    boolean coverUpdated = false;
    /**
     * RenderScript context used to blur the cover. It is null when creation throws and is
     * destroyed in onDestroyView.
     */
    RenderScript rs;
    /**
     * Set on tablet configuration changes. While set, configureMultiCell inflates new grid rows
     * instead of reusing views, so the card count matches the new column resources.
     */
    private boolean configurationChanged;
    private boolean similarLoaderCreated = false, albumsLoaderCreated = false, firstTimePlay = true;
    private View scrollingView;
    /**
     * offset is the header height minus the toolbar height, measured once after the first layout.
     * It caps how far the header slides up and is the scroll distance over which the titles
     * cross-fade. lastY keeps the last scroll value so enableMaterialDesign can reapply it after
     * the page returns.
     */
    private int offset;
    private int lastY = 0;
    /**
     * Album id taken from the artist record. It is the selection argument of LOADER_LAST_ALBUM and
     * the album that a click on the last-album row opens.
     */
    private String mLastAlbum;
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Redraws the visible rows when the player's queue, track or play state changes, so the play
     * indicator in song rows follows the player. It is registered in onResume and unregistered in
     * onPause. The null checks cover broadcasts that arrive after onDestroyView has cleared the
     * adapter.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onQueueChanged() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onMetaChanged() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPlayStateChanged() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestoredFromBackStack = true;
        if (getArguments() != null) {
            mArtistId = getArguments().getString(ARTIST_ID);
            artist = DatabaseHelper.getArtistById(mArtistId);
            if (artist != null) {
                // The favorites_position value is read as a boolean. It seeds mIsFavorite, which
                // chooses the favorite menu title in onPrepareOptionsMenu.
                mIsFavorite = artist.getBoolean("favorites_position");
                mArtistTitle = artist.getString("artists_title");
                if (artist.has("last_album_on_pelletix")) {
                    mLastAlbum = artist.getString("last_album_on_pelletix");
                }
                if (artist.has("last_album_on_pelletix")) {
                    mLastAlbum = artist.getString("last_album_on_pelletix");
                    // Starts the last-album query early. onViewCreated, both receivers and
                    // favorite events later restart the same loader id, and each restart replaces
                    // the previous query.
                    getLoaderManager().restartLoader(LOADER_LAST_ALBUM, null, this);
                }
            }
        }
        // With no id no query can be built, so the page backs out instead of showing an empty
        // artist.
        if (mArtistId == null) {
            getActivity().onBackPressed();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_phone_artist, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // RenderScript.create can throw on devices without support. rs is then null and passed
            // on as such to the blur in updateCover.
            rs = RenderScript.create(getActivity().getApplicationContext());
        } catch (Exception e) {
            rs = null;
        }
        wasPlayStarted = false;
        mPreloaderPB = (ProgressBar) view.findViewById(R.id.fpd_preloader_pb);
        mPreloaderPB.setVisibility(View.VISIBLE);
        mSaveB = (RelativeLayout) view.findViewById(R.id.fpd_save_ib);
        mSaveTV = (TextView) view.findViewById(R.id.save_tv);
        mDownloadIB = (RelativeLayout) view.findViewById(R.id.fpd_download_ib);
        mDownloadPB = (ProgressBar) view.findViewById(R.id.fpd_playlist_pb);
        mDownloadIV = (ImageView) view.findViewById(R.id.download_iv);
        mDownloadDoneIV = (ImageView) view.findViewById(R.id.download_done_iv);
        mDownloadTV = (TextView) view.findViewById(R.id.download_tv);
        scrollingView = view.findViewById(R.id.scrolling_view);
        mHeader = view.findViewById(R.id.fpd_header);
        mHeaderTitleTV = (TextView) view.findViewById(R.id.fpd_entity_title);
        mThumbBackgroundIV = (TopAlignedImageView) view.findViewById(R.id.fpd_background_top_iv);
        // The blurred background is aligned with type 0 in portrait and type 1 in landscape.
        mThumbBackgroundIV.setAlignmentType((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : 1);
        mThumbIV = (ImageView) view.findViewById(R.id.fpd_top_iv);
        mUnavailableIV = (CircleImageView) view.findViewById(R.id.artist_iv_unavailable);
        playB = (RelativeLayout) view.findViewById(R.id.fpd_play_b);

        // Finds the toolbar's title view and makes it fully transparent. onScrollChanged raises
        // its alpha as the header scrolls away.
        initializeAbTitle();

        UIUtils.setRobotoRegularTypeface(mHeaderTitleTV);

        // The adapter must exist before the loaders below deliver cursors, because onLoadFinished
        // hands every cursor straight to mAdapter.
        mAdapter = new ArtistAdapter();
        mListView = (ListView) view.findViewById(R.id.fpd_contents_lv);
        mListView.setAdapter(mAdapter);

        final ViewTreeObserver vto = mHeader.getViewTreeObserver();
        // The header's real size is known only after layout, so this listener runs on the first
        // layout pass and removes itself right away. Versions before Jelly Bean only have the
        // older removeGlobalOnLayoutListener name for the same call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (!Utils.hasJellyBean()) {
                    mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The scrolling area and the blurred background are sized to the header plus twice
                // the status bar height, the same height configurePlaceholderView gives the first
                // list row, so list content begins below the header. Example: a 600 px header and
                // a 24 px status bar give 648 px, and with a 56 px toolbar offset is 544 px.
                int height = mHeader.getMeasuredHeight() + getStatusBarHeight() * 2;
                offset = mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight();
                ViewGroup.LayoutParams params = scrollingView.getLayoutParams();
                params.height = height;
                scrollingView.setLayoutParams(params);
                scrollingView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params1 = mThumbBackgroundIV.getLayoutParams();
                params1.height = height;
                mThumbBackgroundIV.setLayoutParams(params1);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the placeholder row is first on screen, its top edge, from 0 down to minus
                // its height, is the scroll amount. Once it has scrolled off, the value is pinned
                // at -offset, the fully collapsed position, so fast flings cannot leave the header
                // half open.
                if (firstVisibleItem == 0 && mListView.getChildAt(0) != null) {
                    onScrollChanged(mListView.getChildAt(0).getTop());
                } else if (firstVisibleItem > 0) {
                    onScrollChanged(-(mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight()));
                }
            }
        });

        // Fills the header title and starts the cover download from the record loaded in onCreate;
        // the views must already be bound at this point.
        updateInterface();

        // Queues the artist's songs from the top and logs how many albums, songs, singles and
        // compilations are loaded. A section without a cursor is reported as 0.
        this.playB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playAction();
                FacebookAnalyticsLogs.logArtistListenEvent(mArtistTitle,
                        mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                        mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                        mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                        mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
            }
        });

        // A saved playlist is found only by its title, so the starting look of the save button
        // depends on getCurrentPlaylistName producing the same title that saveArtist used.
        playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());

        if (playlist != null) {
            mSaveTV.setText(getResources().getString(R.string.saved_as_playlist));
            mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_pressed));
        } else {
            mSaveTV.setText(getResources().getString(R.string.save_as_playlist));
            mSaveTV.setTextColor(getResources().getColor(android.R.color.white));
            mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_follow));
        }

        // The button's label doubles as its state. The save label saves, but only once songs are
        // listed and a songs sync has ended. The saved label opens the existing playlist instead.
        // Both branches compare against the localized strings, so they follow the current language
        // resources.
        this.mSaveB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (songsIds != null && !songsIds.isEmpty() && artistSongsLoaded && mSaveTV.getText().equals(getResources().getString(R.string.save_as_playlist))) {
                    saveArtist(false);
                    FacebookAnalyticsLogs.logArtistSaveAsPlaylistEvent(mArtistTitle,
                            mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                            mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                            mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                            mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
                } else if (mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {
                    JSONObject playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(), playlist.getString("id_playlist"), "from_mine", false);
                    }
                }
            }
        });

        // There are three paths. An unsaved artist with loaded songs is saved with download
        // requested. A saved playlist whose button still reads download is opened and queued for
        // download. Otherwise, while it downloads or once it is done, the playlist page is only
        // opened. The analytics call runs on every tap, even when no path matches.
        mDownloadIB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FacebookAnalyticsLogs.logArtistDownloadEvent(mArtistTitle,
                        mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                        mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                        mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                        mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
                if (songsIds != null && !songsIds.isEmpty() && artistSongsLoaded && mSaveTV.getText().equals(getResources().getString(R.string.save_as_playlist))) {
                    saveArtist(true);
                } else if (mDownloadTV.getText().equals(getResources().getString(R.string.download))) {
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(), playlist.getString("id_playlist"), "from_mine", false);
                        DownloadServiceHelper.downloadPlaylist(playlist.getString("id_playlist"));
                    }
                } else {
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(), playlist.getString("id_playlist"), "from_mine", false);
                    }
                }
            }
        });


        // On a first view songsIds is still null, so this call disables play and, for an unsaved
        // artist, greys save and download. The buttons come back when onLoadFinished gets a
        // non-empty songs cursor and calls this again.
        updateDownloadButton();

        // restartLoader discards any existing loader with the same id and starts a new query. A
        // view recreated from the back stack therefore reads the database again instead of reusing
        // old results.
        if (artist != null && artist.has("last_album_on_pelletix") && artist.getString("last_album_on_pelletix") != null) {
            mLastAlbum = artist.getString("last_album_on_pelletix");
            getLoaderManager().restartLoader(LOADER_LAST_ALBUM, null, this);
        }
        getLoaderManager().restartLoader(LOADER_SONGS, null, this);
        getLoaderManager().restartLoader(LOADER_ALBUMS, null, this);
        getLoaderManager().restartLoader(LOADER_SINGLES, null, this);
        getLoaderManager().restartLoader(LOADER_COMPILATIONS, null, this);
        getLoaderManager().restartLoader(LOADER_SIMILARS, null, this);
        // Lets the fragment add the artist menu. onCreateOptionsMenu clears and inflates it, and
        // onPrepareOptionsMenu adjusts it.
        setHasOptionsMenu(true);
        // Requests fresh summary and songs data. Until a receiver's end callback restarts the
        // loaders, the list shows what the database already holds.
        syncData();
        // The viewed-content path lowercases the title and turns spaces into underscores. For
        // example, The Band becomes /artist/the_band.
        if (mArtistTitle != null) {
            FacebookAnalyticsLogs.logViewedContentEvent("Artist", mArtistTitle, "/artist/" + mArtistTitle.toLowerCase().replace(" ", "_"));
        }
    }

    /**
     * Returns true only when the toolbar and its playlist_title view exist, and leaves the title
     * shown but transparent. onResume uses the result to decide whether to reapply the toolbar
     * styling after onDestroyView cleared abTitle.
     */
    private boolean initializeAbTitle() {
        if (((MainActivity) getActivity()).getToolbar() != null) {
            abTitle = (TextView) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.playlist_title);
            if (abTitle != null) {
                abTitle.setVisibility(View.VISIBLE);
                abTitle.setAlpha(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Both requests go through SyncServiceHelper with the artist id. The songs request uses the
     * same arguments as the ones sent from playAction and from song clicks.
     */
    private void syncData() {
        SyncServiceHelper.trySyncArtistSummary(mArtistId);
        SyncServiceHelper.trySyncArtistSongs(mArtistId, true, false, 99);
    }

    private void updateCover() {

        if (artist == null || coverUpdated) {
            return;
        }

        String coverUrl = artist.getString("artists_cover_url");

        if (getActivity() != null && coverUrl != null && coverUrl.startsWith("http://")) {
            if (getActivity() != null && coverUrl != null) {
                // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task alongside other
                // AsyncTasks instead of waiting on the serial default executor. The
                // instrumentation wrapper only adds tracing around that call.
                AsyncTask<String, Integer, Bitmap> bitmapAsync = new AsyncTask<String, Integer, Bitmap>() {

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {

                        // The result can arrive after onDestroyView has nulled mThumbIV or after
                        // the activity is gone, which is why both are checked before any view is
                        // touched.
                        if (bitmap != null && getActivity() != null && mThumbIV != null) {
                            coverUpdated = true;
                            mThumbIV.setImageBitmap(bitmap);
                            mUnavailableIV.setImageBitmap(bitmap);
                            mThumbBackgroundIV.setImageBitmap(ImageUtils.blurBitmap(rs, bitmap));
                            // This is ImageView's int image-alpha setter, where 255 is fully
                            // opaque. It is separate from the float view alpha that
                            // onScrollChanged changes on the thumbnail.
                            mThumbBackgroundIV.setAlpha(255);
                        } else if (mThumbIV != null) {
                            // A failed download hides the three images by setting their image
                            // alpha to 0, unless the page has left and cleared them.
                            mThumbIV.setAlpha(0);
                            mUnavailableIV.setAlpha(0);
                            mThumbBackgroundIV.setAlpha(0);
                        }
                    }

                    @Override
                    protected Bitmap doInBackground(String... uri) {

                        try {
                            // The stream is closed in finally even when decoding throws. A null
                            // from decodeStream, meaning data that is not an image, reaches
                            // onPostExecute as the failure case.
                            InputStream in = new URL(uri[0]).openConnection().getInputStream();
                            try {
                                Bitmap b = BitmapFactory.decodeStream(in);
                                return b;
                            } finally {
                                in.close();
                            }
                        } catch (Exception ex) {
                            LogUtils.LOGE("ArtistFragment", "Error getting bitmap: " + ex);
                        } catch (Error err) {
                            LogUtils.LOGE("ArtistFragment", "Error getting bitmap: " + err);
                            System.gc();
                        }
                        return null;
                    }
                };
                AsyncTaskInstrumentation.executeOnExecutor(bitmapAsync, AsyncTask.THREAD_POOL_EXECUTOR, coverUrl);
            } else {
                mThumbIV.setAlpha(0);
                mUnavailableIV.setAlpha(0);
                mThumbBackgroundIV.setAlpha(0);
            }
        }
    }

    /**
     * True while the fragment has an activity, is added and is not detached, which are the
     * conditions needed before reading resources or touching views.
     */
    final boolean isFragmentActive() {
        return (getActivity() != null && isAdded() && !isDetached());
    }

    /**
     * Opens the whole songs cursor as the player queue, tagged FROM_ARTIST with this artist id.
     * configureSongCell matches that tag, the artist id and the row index to show the play
     * indicator. mIsShufflePlay is cleared first, so the start index is 0 and shuffle mode is set
     * to 0. Nothing happens while songsIds is null or empty.
     */
    private void playAction() {
        int pos = 0;
        wasPlayStarted = true;
        mIsShufflePlay = false;
        if (songsIds != null && !songsIds.isEmpty()) {
            // Asks for the songs again. Because wasPlayStarted is set, onLoadFinished reopens the
            // queue if the synced list has a different length.
            SyncServiceHelper.trySyncArtistSongs(mArtistId, true, false, 99);
            pos = mIsShufflePlay ? (int) (Math.random() * (songsIds.size() - 1)) : 0;

            SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mArtistId, pos);
            PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mAdapter.mSongsCursor), songPlayDescriptor);

            Quicklist.getInstance().setShuffleMode(mIsShufflePlay ? 1 : 0);
        }
    }

    /*
    * Download Button
    * Updates in 3 functions
     */
    private void reinitDownloadButton() {
        // Resets the button to its idle look: download label at normal size, white text, arrow
        // icon shown and progress 0. The text size is set here and in updateButtonForComplete
        // because updateButtonForFuture shrinks it.
        mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
        mDownloadTV.setText(getString(R.string.download));
        mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
        mDownloadIV.setVisibility(View.VISIBLE);
        mDownloadDoneIV.setVisibility(View.GONE);
        mDownloadPB.setProgress(0);
    }

    private void updateButtonForComplete() {
        // Shows a full bar, the green downloaded label and the done icon in place of the arrow.
        // Since the label is no longer download, a tap then takes the last branch of the download
        // handler and only opens the playlist.
        mDownloadPB.setProgress(100);
        mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
        mDownloadTV.setText(getString(R.string.downloaded));
        mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        mDownloadIV.setVisibility(View.GONE);
        mDownloadDoneIV.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the playlist is in the download queue while the service runs. Queue index 0 means
     * this playlist is downloading now; any other index gets the smaller waiting label with an
     * empty bar. The check at the top returns before any resource or activity is used on a
     * fragment that is no longer added.
     */
    private void updateButtonForFuture() {

        if (!isAdded() || isDetached()) {
            return;
        }
        if (playlist != null && DownloadServiceHelper.isDownloadServiceRunning()
                && DownloadQueueManager.getIndexOfPlaylistInQueue(playlist.getString("id_playlist")) == 0) {
            // show progress 100% and downloading now text if the playlist is the one downloading now
            mDownloadPB.setProgress(100);
            mDownloadTV.setText(getString(R.string.downloading_now));
            mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            mDownloadIV.setVisibility(View.GONE);
            mDownloadDoneIV.setVisibility(View.GONE);
        } else {
            // The waiting look is posted to the UI thread. By the time it runs the fragment may
            // have been removed, hence the second check inside.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    // mark next downloads with a different text (only smaller)
                    mDownloadIV.setVisibility(View.GONE);
                    mDownloadTV.setText(getString(R.string.downloading_future));
                    mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_small_int));
                    mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
                    mDownloadPB.setProgress(0);
                }
            });
        }
    }

    /**
     * Recomputes whether play, save and download are enabled from the song state, then picks one
     * of three download looks. It runs from onViewCreated and after every non-empty songs cursor.
     */
    private void updateDownloadButton() {
        if (!isAdded() || isDetached()) {
            return;
        }

        // Ready means a non-empty song list and a songs sync that has ended. The save text stays
        // green when the artist is already saved and turns white otherwise.
        if (songsIds != null && !songsIds.isEmpty() && artistSongsLoaded) {

            // enable buttons
            if (!mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {
                mSaveTV.setTextColor(getResources().getColor(R.color.white));
            } else {
                mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }
            mDownloadIB.setEnabled(true);
            mDownloadIB.getBackground().setColorFilter(null);
            mDownloadTV.setTextColor(getResources().getColor(R.color.white));
            mSaveB.getBackground().setColorFilter(null);
            playB.getBackground().setColorFilter(null);
            mSaveB.setEnabled(true);
            playB.setEnabled(true);
        } else {
            // When not ready, an already saved playlist keeps save and download usable, because
            // both then only open or download the existing playlist. Play is disabled either way,
            // since it needs song ids.
            if (!mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {

                // disable buttons
                mSaveB.setEnabled(false);
                mDownloadIB.setEnabled(false);
                mSaveB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                mSaveTV.setTextColor(getResources().getColor(R.color.gray_grid_text));
                mDownloadIB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                mDownloadTV.setTextColor(getResources().getColor(R.color.gray_grid_text));
            }
            playB.setEnabled(false);
            playB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }

        // The button shows downloaded only when the playlist is marked downloaded and its offline
        // song count equals the number of songs a save stores (at most 15). Songs added after the
        // download move it back to the other states.
        if (songsIds != null && playlist != null && DatabaseHelper.isPlaylistDownloaded(playlist.getString("id_playlist")) && DatabaseHelper.getOfflineSongs(playlist.getString("id_playlist")) == Math.min(songsIds.size(), 15)) {

            // show done text
            updateButtonForComplete();
        } else if (playlist != null && DownloadQueueManager.contains(playlist.getString("id_playlist")) && DownloadServiceHelper.isDownloadServiceRunning()) {

            // Example: a saved playlist for 20 loaded songs stores 15. With 12 of them offline and
            // its id still queued in a running service, this branch runs and shows the queued or
            // downloading-now look.
            updateButtonForFuture();
        } else {

            // reinit download button
            reinitDownloadButton();
        }
    }

    @Subscribe
    public void onPlanChanged(PlanChangedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                SyncServiceHelper.trySyncArtistSummary(mArtistId);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        enableMaterialDesign();
    }

    @Override
    public void onStop() {
        super.onStop();
        disableMaterialDesign();
    }

    /**
     * Makes the status bar translucent and the action bar transparent without its title, so the
     * header image runs underneath. It removes the content frame's top padding and, on KitKat and
     * later, pushes the toolbar down by the status bar height. Reapplying lastY makes the title
     * fade match the current scroll after the page returns.
     */
    private void enableMaterialDesign() {
        if (getActivity() != null) {
            if (abTitle != null) {
                abTitle.setVisibility(View.VISIBLE);
                onScrollChanged(lastY);
            }
            if (abTitle != null && mArtistTitle != null) {
                abTitle.setText(mArtistTitle);
            }
            Window w = getActivity().getWindow();
            if (w != null) {
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View view = getActivity().findViewById(R.id.content_frame);
                view.setPadding(0, 0, 0, 0);
                if (Utils.hasKitKat() && ((MainActivity) getActivity()).getToolbar() != null) {
                    ((MainActivity) getActivity()).getToolbar().setPadding(0, getStatusBarHeight(), 0, 0);
                }
                // The general crouton container is kept so onDownloadSongUpdated can show the
                // no-space alert inside it.
                croutonView = (ViewGroup) getActivity().findViewById(R.id.crouton_container_general);
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
        }
    }

    /**
     * Reverses enableMaterialDesign. It pads the content frame by the theme's action bar height,
     * plus the status bar height on KitKat and later, then restores the action bar colour and
     * title and hides the fading title. Example: a 168 px action bar and a 72 px status bar give
     * 240 px of top padding. The see-all and search rows also call it when they open
     * ArtistDetailsFragment.
     */
    private void disableMaterialDesign() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            View view = getActivity().findViewById(R.id.content_frame);
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                if (Utils.hasKitKat()) {
                    view.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) + getStatusBarHeight(), 0, 0);
                } else {
                    view.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()), 0, 0);
                }
            }
        }
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        if (abTitle != null) {
            abTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension by name. It returns 0 when the resource id
     * is not found, so the header, placeholder and padding sizes then leave out the status bar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Saves at most the first 15 song ids under the title from getCurrentPlaylistName and switches
     * the save button to its saved look at once. It then looks the playlist up by that title and,
     * when found, opens its page with withDownload so that page can start downloading. If the
     * lookup finds nothing yet, no page opens but the button still reads saved.
     */
    private void saveArtist(final boolean withDownload) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (songsIds != null) {
                    List<String> toBeSaved = new ArrayList<>();
                    // subList gives a view of songsIds, not a copy. Example: with 23 songs ids 0
                    // to 14 are saved, and with 9 songs all 9 are saved.
                    if (songsIds.size() >= 15) {
                        toBeSaved = songsIds.subList(0, 15);
                    } else {
                        toBeSaved = songsIds;
                    }
                    SyncServiceHelper.trySyncPlaylistSpecialSave(getCurrentPlaylistName(), toBeSaved);
                    mSaveTV.setText(getResources().getString(R.string.saved_as_playlist));
                    mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_pressed));
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(), playlist.getString("id_playlist"), withDownload, "ARTIST", mArtistTitle);
                    }
                }
            }
        });
    }

    /**
     * The saved playlist is identified only by this title, a fixed prefix followed by the artist
     * title. The save and download handlers, saveArtist and onViewCreated all find it through this
     * string.
     */
    private String getCurrentPlaylistName() {
        return "Top melodii - " + mArtistTitle;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear removes any items already in the menu before the artist menu is inflated, so only
        // this page's items remain.
        menu.clear();
        inflater.inflate(R.menu.artist_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.search_artist:

                // If the search page exists and sits directly below this page in the fragment
                // list, back returns to it instead of opening another search. Otherwise a new
                // search opens at most once per 500 ms, using the shared TimeTracker timestamp to
                // drop quick repeated taps.
                if (getActivity().getSupportFragmentManager().findFragmentByTag("search_fragment_tag") != null && getActivity().getSupportFragmentManager().getFragments().size() >= 2
                        && getActivity().getSupportFragmentManager().getFragments().get(getActivity().getSupportFragmentManager().getFragments().size() - 2) instanceof SearchFragment) {
                    getActivity().onBackPressed();
                } else {
                    if (TimeTracker.getmPreventTimer() < (System.currentTimeMillis() - 500)) {
                        TimeTracker.setmPreventTimer(System.currentTimeMillis());
                        ((MainActivity) getActivity()).switchContent(SearchFragment.newInstance("/artist/"), false, false, "search_fragment_tag");
                    }
                }
                break;

            case R.id.menu_artist_favorite:
                // Flips the local flag first, logs and syncs the matching add or remove, then
                // invalidates the menu so onPrepareOptionsMenu shows the opposite title.
                mIsFavorite = !mIsFavorite;
                if (mIsFavorite) {
                    FacebookAnalyticsLogs.logArtistAddToFavoritesEvent(mArtistTitle,
                            mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                            mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                            mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                            mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
                    SyncServiceHelper.trySyncFavoriteAdd("artist", mArtistId);
                } else {
                    FacebookAnalyticsLogs.logArtistRemoveFromFavoritesEvent(mArtistTitle,
                            mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                            mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                            mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                            mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
                    SyncServiceHelper.trySyncFavoriteRemove("artist", mArtistId);
                }
                getActivity().invalidateOptionsMenu();
                break;

            case R.id.menu_artist_share:
                FacebookAnalyticsLogs.logArtistShareEvent(mArtistTitle,
                        mAdapter.mAlbumsCursor != null ? String.valueOf(mAdapter.mAlbumsCursor.getCount()) : "0",
                        mAdapter.mSongsCursor != null ? String.valueOf(mAdapter.mSongsCursor.getCount()) : "0",
                        mAdapter.mSinglesCursor != null ? String.valueOf(mAdapter.mSinglesCursor.getCount()) : "0",
                        mAdapter.mCompilationsCursor != null ? String.valueOf(mAdapter.mCompilationsCursor.getCount()) : "0");
                // Shares the artist by id and title; the counts logged before it come from
                // whichever section cursors are loaded at that moment.
                ShareUtils.shareArtist(getActivity(), mArtistId, mArtistTitle);
                break;
        }
        // Every item, handled or not, falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the playlist follow and unfollow items when the inflated menu has them, and hides
     * share and favorite while search has focus. The favorite title is chosen from mIsFavorite on
     * every preparation.
     */
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!isAdded() || isDetached()) {
            return;
        }
        MenuItem favoriteItem = menu.findItem(R.id.menu_artist_favorite);

        MenuItem shareItem = menu.findItem(R.id.menu_artist_share);

        MenuItem item = menu.findItem(R.id.menu_playlist_follow);
        MenuItem item2 = menu.findItem(R.id.menu_playlist_unfollow);
        if (item2 != null && item != null) {
            item2.setVisible(false);
            item.setVisible(false);
        }
        if (shareItem != null) {
            shareItem.setVisible(!mSearchFocused);
        }

        if (favoriteItem != null) {
            favoriteItem.setTitle(getString(mIsFavorite ? R.string.rem_from_fav : R.string.add_to_fav));
            favoriteItem.setVisible(mSearchFocused ? false : true);
        }
    }

    /**
     * Builds the query for each section. Albums, singles and compilations share the artist_albums
     * join and differ only in the artist_type argument. Songs and the album-type sections sort by
     * the artist's own position column, and similar artists by row id.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {

            case LOADER_ALBUMS:
                // albumsLoaderCreated stays true from the creation of this query until its cursor
                // reaches onLoadFinished. similarLoaderCreated does the same for the similar
                // artists query.
                albumsLoaderCreated = true;
                loader = new CursorLoader(Utils.getContext(),
                        PelletixContract.ArtistsAlbums.buildWithArtistAndAlbumUri(),
                        QueryAlbums.PROJECTION,
                        "artist_albums.id_artist=? AND artist_type=?",
                        new String[]{mArtistId, ARTIST_TYPE_ALBUMS},
                        "artist_albums.artist_pos ASC");
                break;

            case LOADER_SINGLES:
                loader = new CursorLoader(Utils.getContext(),
                        PelletixContract.ArtistsAlbums.buildWithArtistAndAlbumUri(),
                        QueryAlbums.PROJECTION,
                        "artist_albums.id_artist=? AND artist_type=?",
                        new String[]{mArtistId, ARTIST_TYPE_SINGLES},
                        "artist_albums.artist_pos ASC");
                break;

            // Selects one album by the id in mLastAlbum. LIMIT 1 is appended to the sort clause so
            // at most one row comes back, and configureLastAlbumCell reads that row at position 0.
            case LOADER_LAST_ALBUM:
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Albums.buildWithArtistUri(),
                        QueryAlbums.PROJECTION,
                        "albums.id_album= ?",
                        new String[]{mLastAlbum},
                        "albums.albums_artist_sort ASC LIMIT " + 1);
                break;

            case LOADER_COMPILATIONS:
                loader = new CursorLoader(Utils.getContext(),
                        PelletixContract.ArtistsAlbums.buildWithArtistAndAlbumUri(),
                        QueryAlbums.PROJECTION,
                        "artist_albums.id_artist=? AND artist_type=?",
                        new String[]{mArtistId, ARTIST_TYPE_COMPILATIONS},
                        "artist_albums.artist_pos ASC");
                break;

            case LOADER_SIMILARS:
                similarLoaderCreated = true;
                // The similar-artists query is keyed by this artist in the similar_artists table.
                // configureMultiCell reads its rows with the artist column layout of
                // QueryArtists.PROJECTION.
                loader = new CursorLoader(getActivity(), PelletixContract.Artists.buildWithSimilarUri(),
                        QueryArtists.PROJECTION,
                        "similar_artists.id_artist= ?", new String[]{mArtistId}, "artists._id ASC");
                break;

            case LOADER_SONGS:
                // Returns all of the artist's songs in the artist's order. The list shows only the
                // first five, while play and save use the whole cursor.
                loader = new CursorLoader(Utils.getContext(),
                        PelletixContract.ArtistsSongs.buildWithArtistAndAlbumUri(),
                        QuerySongs.PROJECTION_ARTIST_ARTIST_ALBUM,
                        "artist_songs.id_artist=? ",
                        new String[]{mArtistId},
                        "artist_songs.artist_pos ASC");
                break;
        }
        return loader;
    }

    /*
    * Loader
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            MainActivity.dismissPopups();
            switch (loader.getId()) {

                case LOADER_ALBUMS:
                    albumsLoaderCreated = false;
                    mAdapter.updateAlbumsCursor(cursor);
                    break;

                case LOADER_SINGLES:
                    mAdapter.updateSinglesCursor(cursor);
                    break;

                case LOADER_COMPILATIONS:
                    mAdapter.updateCompilationsCursor(cursor);
                    break;

                case LOADER_SIMILARS:
                    similarLoaderCreated = false;
                    mAdapter.updateSimilarCursor(cursor);
                    break;

                case LOADER_LAST_ALBUM:
                    mAdapter.updateLastAlbumCursor(cursor);
                    break;

                case LOADER_SONGS:

                    // The ids go to the manifest cache on every load, even an empty one.
                    // shouldUpdate compares the new count with the previous song list. If play had
                    // started and the count changed, the queue is reopened from index 0 with the
                    // new ids. Example: playing from 10 cached songs, a sync brings 25, and the
                    // queue becomes those 25 starting at the first.
                    String[] ids = MusicUtils.getSongListForCursor(cursor);
                    boolean shouldUpdate = (songsIds != null && songsIds.size() != cursor.getCount()) ? true : false;
                    ManifestCacheManager.getInstance().pushSongIds(ids);
                    if (shouldUpdate && wasPlayStarted) {
                        wasPlayStarted = false;
                        LogUtils.LOGE("wasPlayStarted", "should update");
                        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mArtistId, 0);
                        PlayerController.getInstance().openPlaylist(ids, songPlayDescriptor);
                    }

                    // An empty cursor keeps the previous songsIds and adapter cursor and leaves
                    // the preloader shown until ArtistLoadingReceiver hides it.
                    if (cursor.getCount() > 0) {
                        songsIds = Arrays.asList(ids);
                        mAdapter.updateSongsCursor(cursor);
                        mPreloaderPB.setVisibility(View.GONE);
                        updateDownloadButton();

                    }
                    // ARTIST_PLAY starts playback on the first non-empty list only. firstTimePlay
                    // stays false for the rest of the fragment's life, so later reloads and
                    // returns to the page do not start playback again.
                    if (songsIds != null && !songsIds.isEmpty() && firstTimePlay && getArguments() != null && getArguments().getBoolean(ARTIST_PLAY)) {
                        playAction();
                        firstTimePlay = false;
                    }
                    break;
            }
            if (!coverUpdated) {
                updateCover();
            }
        }
    }

    /**
     * Redraws all rows so headers and labels, which read strings during binding, show the new
     * language.
     */
    protected void onLanguageUpdated() {
        super.onLanguageUpdated();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /*
    * mAdapter de afisare
     */
    class ArtistAdapter extends BaseAdapter {

        /**
         * Row kinds. Positive values are real view types. Header kinds are stored in mCellTypes as
         * 0 or negative numbers, and all of them render with the TYPE_HEADER view type. MAX_SONGS
         * caps the song rows, while MAX_ALBUMS and MAX_SINGLES are the counts from which the
         * see-all buttons appear.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_SONG = 1;
        private static final int TYPE_ALBUMS = 2;
        private static final int TYPE_SINGLES = 3;
        private static final int TYPE_COMPILATIONS = 4;
        private static final int TYPE_SIMILAR = 5;
        private static final int TYPE_PLACEHOLDER = 6;
        private static final int TYPE_SEARCH = 7;
        private static final int TYPE_LAST_ALBUM_ON_PELLETIX = 8;
        private static final int MAX_ALBUMS = 6;
        private static final int MAX_SINGLES = 3;
        private static final int MAX_SONGS = 5;
        private static final int TYPE_SUGGEST_CONTENT_PELLETIX = 9;

        public static final int TYPE_HEADER_SONGS = 0;
        public static final int TYPE_HEADER_ALBUMS = -1;
        public static final int TYPE_HEADER_SINGLES = -2;
        public static final int TYPE_HEADER_COMPILATIONS = -3;
        public static final int TYPE_HEADER_SIMILAR = -4;
        public static final int TYPE_HEADER_LAST_ALBUM_ON_PELLETIX = -5;
        public static final int TYPE_HEADER_SUGGES_CONTENT = -6;

        /**
         * One cursor per section. Each is replaced only through its update method, which also
         * closes the one it replaces.
         */
        private Cursor mSongsCursor, mAlbumsCursor, mSinglesCursor, mSimilarsCursor, mCompilationsCursor, mLastAlbumCursor;
        private LayoutInflater mInflater;
        /**
         * Flat list of row kinds in display order. Its size is getCount, and each entry decides
         * how getView builds that row.
         */
        private ArrayList<Integer> mCellTypes;
        private PopupMenuWindow mPopupMenu;

        /**
         * Built in onViewCreated, when getActivity is already set, because the popup menu is
         * created here from the activity.
         */
        public ArtistAdapter() {
            mCellTypes = new ArrayList<Integer>(13);
            mInflater = LayoutInflater.from(Utils.getContext());
            mPopupMenu = new PopupMenuWindow(getActivity());
        }

        /**
         * All six update methods work alike. A null argument is ignored. Otherwise the previous
         * cursor is closed unless it is the same object or already closed, and the row list is
         * rebuilt while holding the adapter lock, the same lock configureMultiCell holds while
         * reading grid cursors.
         */
        public void updateAlbumsCursor(Cursor albumsCursor) {
            if (albumsCursor != null) {
                synchronized (this) {
                    if (mAlbumsCursor != null && mAlbumsCursor != albumsCursor && !mAlbumsCursor.isClosed()) {
                        mAlbumsCursor.close();
                    }
                    mAlbumsCursor = albumsCursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        public void updateSinglesCursor(Cursor singlesCursor) {
            if (singlesCursor != null) {
                synchronized (this) {
                    if (mSinglesCursor != null && mSinglesCursor != singlesCursor && !mSinglesCursor.isClosed()) {
                        mSinglesCursor.close();
                    }
                    mSinglesCursor = singlesCursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        public void updateLastAlbumCursor(Cursor cursor) {
            if (cursor != null) {
                synchronized (this) {
                    if (mLastAlbumCursor != null && mLastAlbumCursor != cursor && !mLastAlbumCursor.isClosed()) {
                        mLastAlbumCursor.close();
                    }
                    mLastAlbumCursor = cursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        public void updateCompilationsCursor(Cursor cursor) {
            if (cursor != null) {
                synchronized (this) {
                    if (mCompilationsCursor != null && mCompilationsCursor != cursor && !mCompilationsCursor.isClosed()) {
                        mCompilationsCursor.close();
                    }
                    mCompilationsCursor = cursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        public void updateSongsCursor(Cursor songsCursor) {

            if (songsCursor != null) {
                synchronized (this) {
                    if (mSongsCursor != null && mSongsCursor != songsCursor && !mSongsCursor.isClosed()) {
                        mSongsCursor.close();
                    }
                    mSongsCursor = songsCursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        public void updateSimilarCursor(Cursor similarCursor) {

            if (similarCursor != null) {
                synchronized (this) {
                    if (mSimilarsCursor != null && mSimilarsCursor != similarCursor && !mSimilarsCursor.isClosed()) {
                        mSimilarsCursor.close();
                    }
                    mSimilarsCursor = similarCursor;
                    validateCursorsAndUpdate();
                }
            }
        }

        private void validateCursorsAndUpdate() {
            buildTypeArrayAndUpdate();
        }

        /**
         * The order is: placeholder under the header, a search row when there are more than five
         * songs, last album, up to five songs, one or two album rows, one singles row, one or two
         * compilation rows, a suggest-content row when any counted section has data, then similar
         * artists. Example with 8 songs and 7 albums on a 3-column grid: placeholder, search,
         * songs header, 5 songs, albums header, 2 album rows, suggest header and suggest cell, 13
         * rows in all.
         */
        private void buildTypeArrayAndUpdate() {
            mCellTypes.clear();
            mCellTypes.add(TYPE_PLACEHOLDER);

            if (mSongsCursor != null && mSongsCursor.getCount() > MAX_SONGS) {
                mCellTypes.add(TYPE_SEARCH);
            }
            if (mLastAlbumCursor != null && mLastAlbumCursor != null && mLastAlbumCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_LAST_ALBUM_ON_PELLETIX);
                mCellTypes.add(TYPE_LAST_ALBUM_ON_PELLETIX);
            }
            if (mSongsCursor != null && mSongsCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_SONGS);
                for (int i = 0; i < mSongsCursor.getCount() && i < MAX_SONGS; ++i) {
                    mCellTypes.add(TYPE_SONG);
                }
            }
            if (mAlbumsCursor != null && mAlbumsCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_ALBUMS);
                mCellTypes.add(TYPE_ALBUMS);
                // A second row is added only when there are more items than one row holds.
                // configureMultiCell fills at most two rows, so 7 albums on 3 columns show 6.
                if (mAlbumsCursor.getCount() > getResources().getInteger(R.integer.grid_artist_albums_columns)) {
                    mCellTypes.add(TYPE_ALBUMS);
                }
            }
            if (mSinglesCursor != null && mSinglesCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_SINGLES);
                // Singles always get a single row, whatever their count.
                mCellTypes.add(TYPE_SINGLES);
            }
            if (mCompilationsCursor != null && mCompilationsCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_COMPILATIONS);
                mCellTypes.add(TYPE_COMPILATIONS);
                if (mCompilationsCursor.getCount() > getResources().getInteger(R.integer.grid_artist_albums_columns)) {
                    mCellTypes.add(TYPE_COMPILATIONS);
                }
            }
            if (isAnyDataAvailable()) {
                mCellTypes.add(TYPE_HEADER_SUGGES_CONTENT);
                mCellTypes.add(TYPE_SUGGEST_CONTENT_PELLETIX);
            }
            if (mSimilarsCursor != null && mSimilarsCursor.getCount() > 0) {
                mCellTypes.add(TYPE_HEADER_SIMILAR);
                mCellTypes.add(TYPE_SIMILAR);
            }

            notifyDataSetChanged();
        }

        /**
         * Songs, albums, similar artists, last album and compilations count, but singles do not,
         * so an artist with only singles gets no suggest-content row.
         */
        private boolean isAnyDataAvailable() {
            boolean isAnyDataAvailable = false;
            if (mSongsCursor != null && mSongsCursor.getCount() > 0) {
                isAnyDataAvailable = true;
            }
            if (mAlbumsCursor != null && mAlbumsCursor.getCount() > 0) {
                isAnyDataAvailable = true;
            }
            if (mSimilarsCursor != null && mSimilarsCursor.getCount() > 0) {
                isAnyDataAvailable = true;
            }
            if (mLastAlbumCursor != null && mLastAlbumCursor.getCount() > 0) {
                isAnyDataAvailable = true;
            }
            if (mCompilationsCursor != null && mCompilationsCursor.getCount() > 0) {
                isAnyDataAvailable = true;
            }
            return isAnyDataAvailable;
        }

        /**
         * Header kinds, being 0 or negative, all map to TYPE_HEADER, so header views are recycled
         * across kinds. getView passes the stored kind to configureHeaderCell to tell them apart,
         * while positive kinds are returned unchanged.
         */
        public int getItemViewType(int position) {
            return mCellTypes.get(position) > 0 ? mCellTypes.get(position) : TYPE_HEADER;
        }

        public int getViewTypeCount() {
            // ListView needs every getItemViewType result to be below this count. The types used
            // here run from 0 to 9.
            return 10;
        }

        public int getCount() {
            return mCellTypes.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return -2;
        }

        public boolean isEnabled(int position) {
            // No row is selectable as a list item. Clicks are handled by listeners set on the row
            // views and their children.
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    convertView = configureHeaderCell(convertView, parent, mCellTypes.get(position));
                    break;
                case TYPE_SONG:
                    // The index inside the songs cursor is the row position minus the position of
                    // the first song row. Example: placeholder, search, last-album header, last
                    // album and songs header put the first song at row 5, so row 7 shows cursor
                    // row 2.
                    convertView = configureSongCell(convertView, parent, position - mCellTypes.indexOf(TYPE_SONG));
                    break;

                case TYPE_ALBUMS:
                    // The position is passed so configureMultiCell can tell a section's first row
                    // from its second by comparing with the row above.
                    convertView = configureMultiCell(convertView, mAlbumsCursor, true, position);
                    break;

                case TYPE_LAST_ALBUM_ON_PELLETIX:
                    convertView = configureLastAlbumCell(convertView, parent);
                    break;

                case TYPE_SINGLES:
                    convertView = configureMultiCell(convertView, mSinglesCursor, true, position);
                    break;

                case TYPE_COMPILATIONS:
                    convertView = configureMultiCell(convertView, mCompilationsCursor, true, position);
                    break;

                case TYPE_SIMILAR:
                    convertView = configureMultiCell(convertView, mSimilarsCursor, false, position);
                    break;

                case TYPE_PLACEHOLDER:
                    convertView = configurePlaceholderView(convertView);
                    break;
                case TYPE_SEARCH:
                    convertView = configureSearchCell(convertView, parent);
                    break;
                case TYPE_SUGGEST_CONTENT_PELLETIX:
                    convertView = configureSuggestContentCell(convertView, parent);
                    break;
            }
            return convertView;
        }

        /**
         * An empty view as tall as the header plus twice the status bar, matching the height set
         * in the layout listener, so the first content row starts where the header ends. Its size
         * is set when the view is first made and is kept when the view is reused.
         */
        private View configurePlaceholderView(View convertView) {
            if (convertView == null) {
                convertView = new View(getActivity());

                convertView.setLayoutParams(new AbsListView.LayoutParams(mHeader.getWidth(), mHeader.getHeight() + getStatusBarHeight() * 2));
            }
            return convertView;
        }

        /**
         * Binds one song row from mSongsCursor at the given index. A holder is made once per
         * inflated view and reused. The click listener's position is updated on every bind, so a
         * recycled row plays the song it now shows.
         */
        private View configureSongCell(View cell, ViewGroup parent, int position) {
            SongViewHolder holder;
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
            if (mSongsCursor != null && !mSongsCursor.isClosed() && mSongsCursor.getCount() > 0) {
                synchronized (mSongsCursor) {
                    mSongsCursor.moveToPosition(position);
                    // Columns are read by index in the order of
                    // QuerySongs.PROJECTION_ARTIST_ARTIST_ALBUM: 1 song id, 2 title, 3 cover URL,
                    // 5 stream URL base, 7 offline path, 12 favorite flag, 16 artist title, 18
                    // album id. A change in that projection's order changes every read below.
                    String offlinePath = mSongsCursor.getString(7);
                    ImageUtils.loadPicasso(holder.thumbNIV, mSongsCursor.getString(3), R.drawable.blank_song, (int) Utils.getResources().getDimension(R.dimen.item_details_cover_size));
                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mArtistId, position);
                    // The row counts as current when the player's track id equals this song and
                    // either the play descriptor matches this artist and index or
                    // UserUtils.isLokal() is true. A playing track hides the thumbnail behind the
                    // indicator, while a paused one shows both. Either way the current title is
                    // bold.
                    if (Quicklist.getInstance().getCurrentTrack() != null && Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1)) &&
                            (Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor) || UserUtils.isLokal())) {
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
                    holder.titleTV.setText(mSongsCursor.getString(2));
                    holder.subtitleTV.setText(mSongsCursor.getString(16));

                    final boolean isFavorite;
                    final boolean enabled;

                    isFavorite = mSongsCursor.getInt(12) != 0;
                    // The enabled column is looked up by name, and only the value 1 counts as
                    // available. Unavailable rows show the unavailable mark, dim thumbnail, title
                    // and overflow to 25% and the rest to 13%, and disable the download area.
                    boolean isAvailable = mSongsCursor.getInt(mSongsCursor.getColumnIndex("enabled")) == 1;
                    enabled = isAvailable;
                    if (isAvailable) {
                        holder.unavailableIV.setVisibility(View.GONE);
                        holder.thumbNIV.setAlpha(1f);
                        holder.titleTV.setAlpha(1f);
                        holder.subtitleTV.setAlpha(1f);
                        holder.downloadMarkIV.setAlpha(1f);
                        holder.downloadProgressIV.setAlpha(1f);
                        holder.downloadWaitingIV.setAlpha(1f);
                        holder.overflowIB.setAlpha(1f);
                        holder.downloadContainer.setEnabled(true);
                    } else {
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

                    holder.clickListener.updatePosition(position);
                    // A song counts as offline only when its path is non-empty and the file still
                    // exists, so deleting the file brings the download control back.
                    final boolean songNotOffline = (offlinePath == null || offlinePath.equals("") || !(new File(offlinePath).exists()));
                    final String songId = mSongsCursor.getString(1);
                    final String songTitle = mSongsCursor.getString(2);
                    final String artistTitle = mSongsCursor.getString(16);
                    final String albumId = mSongsCursor.getString(18);
                    // When onCreate found no title, this song's artist column fills it in.
                    // getCurrentPlaylistName and the analytics calls read that value.
                    if (mArtistTitle == null) {
                        mArtistTitle = mSongsCursor.getString(16);
                    }
                    // The info describes this song for a song-by-song download tagged FROM_ARTIST
                    // with this artist id. onDownloadSongUpdated checks the same two tags to pick
                    // out this page's downloads. The URL is column 5 with .hi appended, and the
                    // file name is title, dash, artist.
                    DownloadInfo info = new DownloadInfo();
                    info.songId = mSongsCursor.getString(1);
                    info.url = mSongsCursor.getString(5) + ".hi";
                    info.filename = (songTitle + " - " + artistTitle);
                    info.coverUrl = mSongsCursor.getString(3);
                    info.entityFrom = TagFromEnum.FROM_ARTIST;
                    info.entityId = mArtistId;
                    info.isSongBySong = true;
                    info.offlinePath = mSongsCursor.getString(7);
                    DownloadUtils.updateDownloadUi(songNotOffline, holder.downloadContainer, info, holder.downloadMarkIV, holder.downloadProgressIV, holder.downloadWaitingIV, holder.progressBar);
                    // The popup location uses the same lowercase, underscore path as the analytics
                    // calls. The overflow handler is replaced on every bind so it captures this
                    // row's values, passing the negated favorite flag and the enabled state.
                    mPopupMenu.setLocation("/artist/" + artistTitle.toLowerCase().replace(" ", "_"));
                    holder.overflowIB.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            mPopupMenu.showSong(view, songId, songTitle, artistTitle, albumId, null, null, 0, !isFavorite, true, true, false, info, enabled);
                        }
                    });
                }
            }
            return cell;
        }

        /**
         * Shows the single row of mLastAlbumCursor: cover (column 3), title (2), subtitle (4) and
         * a release line. A row click opens the album id held in mLastAlbum when the view was
         * inflated, while the overflow menu uses the album id read from the cursor.
         */
        private View configureLastAlbumCell(View cell, ViewGroup parent) {
            LastAlbumHolder holder;
            if (cell == null) {
                cell = mInflater.inflate(R.layout.item_last_album, parent, false);
                holder = new LastAlbumHolder();
                holder.thumbNIV = (SquareImageViewPicasso) cell.findViewById(R.id.song_iv_thumb);
                holder.titleTV = (TextView) cell.findViewById(R.id.song_tv_title);
                holder.subtitleTV = (TextView) cell.findViewById(R.id.song_tv_artist);
                holder.releaseDateTV = (TextView) cell.findViewById(R.id.last_album_release_date);
                holder.overflowIB = (ImageButton) cell.findViewById(R.id.song_btn_overflow);
                holder.clickListener = new AlbumClickListener(mLastAlbum);
                holder.unavailableIV = (ImageView) cell.findViewById(R.id.song_iv_unavailable);
                cell.setTag(holder);
                cell.setOnClickListener(holder.clickListener);
            } else {
                holder = (LastAlbumHolder) cell.getTag();
            }
            if (mLastAlbumCursor != null && !mLastAlbumCursor.isClosed() && mLastAlbumCursor.getCount() > 0) {
                synchronized (mLastAlbumCursor) {
                    mLastAlbumCursor.moveToPosition(0);
                    ImageUtils.loadPicasso(holder.thumbNIV, mLastAlbumCursor.getString(3), R.drawable.blank_album, (int) (Utils.getResources().getDimension(R.dimen.item_details_cover_size)));
                    holder.titleTV.setText(mLastAlbumCursor.getString(2));
                    holder.subtitleTV.setText(mLastAlbumCursor.getString(4));
                    // Column 10 holds Unix seconds and is multiplied by 1000 for Date. The text is
                    // a localized prefix followed by the month name and four-digit year in the
                    // device locale. It is blank when the column is null or empty.
                    if (mLastAlbumCursor.getString(10) != null && !mLastAlbumCursor.getString(10).isEmpty()) {
                        long unixSeconds = mLastAlbumCursor.getLong(10);
                        Date date = new Date(unixSeconds * 1000L);
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                        String formattedDate = sdf.format(date);
                        holder.releaseDateTV.setText(getString(R.string.last_album_released_on) + " " + formattedDate);
                    } else {
                        holder.releaseDateTV.setText("");
                    }
                    final String albumId = mLastAlbumCursor.getString(1);
                    final String albumTitle = mLastAlbumCursor.getString(2);
                    final String artistId = mLastAlbumCursor.getString(5);
                    final boolean isFavorite = mLastAlbumCursor.getInt(6) == 1;
                    holder.overflowIB.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            mPopupMenu.showAlbum(view, albumId, artistId, !isFavorite, true, albumTitle);
                        }
                    });
                }
            }
            return cell;
        }

        /**
         * Binds the suggest-content button, which opens the idea form from the activity. The
         * listener captures nothing from the row, so setting it again on each bind changes
         * nothing.
         */
        private View configureSuggestContentCell(View cell, ViewGroup parent) {
            SuggestContentHolder holder;
            if (cell == null) {
                cell = mInflater.inflate(R.layout.suggest_content_layout, parent, false);
                holder = new SuggestContentHolder();
                holder.suggestContentButton = (RelativeLayout) cell.findViewById(R.id.suggest_content_button);
                cell.setTag(holder);
            } else {
                holder = (SuggestContentHolder) cell.getTag();
            }

            holder.suggestContentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.openPostIdeaForm(getActivity());
                }
            });

            return cell;
        }

        /**
         * One layout serves every header kind. Header views are recycled across kinds, so each
         * bind resets the top margin and the title and button visibility before the switch applies
         * the kind's own values. Without the reset, a view last used for the suggest header would
         * keep its hidden title and different margin.
         */
        private View configureHeaderCell(View cell, ViewGroup parent, int headerType) {
            HeaderViewHolder holder;

            if (cell == null) {
                cell = mInflater.inflate(R.layout.item_list_header, parent, false);
                holder = new HeaderViewHolder();
                holder.container = cell.findViewById(R.id.container_layout);
                holder.titleTV = (TextView) cell.findViewById(R.id.ilh_title_tv);
                holder.actionB = (Button) cell.findViewById(R.id.ilh_action_b);
                cell.setTag(holder);
            } else {
                holder = (HeaderViewHolder) cell.getTag();
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
            params.topMargin = (int) (getResources().getDimension(R.dimen.header_default_margin));
            holder.container.setLayoutParams(params);

            holder.titleTV.setVisibility(View.VISIBLE);
            holder.actionB.setVisibility(View.VISIBLE);

            String title = "";
            switch (headerType) {
                case TYPE_HEADER_SONGS:
                    title = getString(R.string.discover_tops_title);
                    // See all appears when there are more than five songs, the same test that adds
                    // the search row. It opens ArtistDetailsFragment with the artist id and the
                    // top type, logs the section path and restores the normal toolbar.
                    holder.actionB.setVisibility(mSongsCursor.getCount() > MAX_SONGS ? View.VISIBLE : View.GONE);
                    holder.actionB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mArtistTitle != null) {
                                FacebookAnalyticsLogs.logViewedContentEvent("Artist", mArtistTitle, "/artist/" + mArtistTitle.toLowerCase().replace(" ", "_") + "/songs");
                            }
                            LazyFragment fragment = new ArtistDetailsFragment();
                            Bundle args = new Bundle();
                            args.putString(ARTIST_ID, mArtistId);
                            args.putString(ARTIST_TYPE, ARTIST_TYPE_TOP);
                            fragment.setArguments(args);
                            ((MainActivity) getActivity()).switchContent(fragment, false, false, TagFromEnum.FROM_ARTISTS_DETAILS.toString());
                            disableMaterialDesign();
                        }
                    });
                    break;

                case TYPE_HEADER_ALBUMS:
                    title = getString(R.string.section_albums);
                    // Albums and compilations show see all from six items, and singles from three.
                    // Example: 5 albums hide the button and 6 show it.
                    holder.actionB.setVisibility(mAlbumsCursor.getCount() < MAX_ALBUMS ? View.GONE : View.VISIBLE);
                    holder.actionB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mArtistTitle != null) {
                                FacebookAnalyticsLogs.logViewedContentEvent("Artist", mArtistTitle, "/artist/" + mArtistTitle.toLowerCase().replace(" ", "_") + "/albums");
                            }
                            LazyFragment fragment = new ArtistDetailsFragment();
                            Bundle args = new Bundle();
                            args.putString(ARTIST_ID, mArtistId);
                            args.putString(ARTIST_TYPE, ARTIST_TYPE_ALBUMS);
                            fragment.setArguments(args);
                            ((MainActivity) getActivity()).switchContent(fragment, false, false, TagFromEnum.FROM_ARTISTS_DETAILS.toString());
                            disableMaterialDesign();
                        }
                    });
                    break;

                case TYPE_HEADER_COMPILATIONS:
                    title = getString(R.string.section_compilations);
                    holder.actionB.setVisibility(mCompilationsCursor.getCount() < MAX_ALBUMS ? View.GONE : View.VISIBLE);
                    holder.actionB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mArtistTitle != null) {
                                FacebookAnalyticsLogs.logViewedContentEvent("Artist", mArtistTitle, "/artist/" + mArtistTitle.toLowerCase().replace(" ", "_") + "/compilations");
                            }
                            LazyFragment fragment = new ArtistDetailsFragment();
                            Bundle args = new Bundle();
                            args.putString(ARTIST_ID, mArtistId);
                            args.putString(ARTIST_TYPE, ARTIST_TYPE_COMPILATIONS);
                            fragment.setArguments(args);
                            ((MainActivity) getActivity()).switchContent(fragment, false, false, TagFromEnum.FROM_ARTISTS_DETAILS.toString());
                            disableMaterialDesign();
                        }
                    });
                    break;

                case TYPE_HEADER_LAST_ALBUM_ON_PELLETIX:
                    // The last-album and similar-artists headers never show see all; their rows
                    // already hold the whole section.
                    title = getString(R.string.section_last_album_on_pelletix);
                    holder.actionB.setVisibility(View.GONE);
                    break;
                case TYPE_HEADER_SUGGES_CONTENT:
                    // This header is spacing only: title and button are hidden and the top margin
                    // becomes header_suggest_margin instead of the default.
                    holder.titleTV.setVisibility(View.GONE);
                    holder.actionB.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params1.topMargin = (int) (getResources().getDimension(R.dimen.header_suggest_margin));
                    holder.container.setLayoutParams(params1);
                    break;
                case TYPE_HEADER_SINGLES:
                    title = getString(R.string.section_singles);
                    holder.actionB.setVisibility(mSinglesCursor.getCount() < MAX_SINGLES ? View.GONE : View.VISIBLE);
                    holder.actionB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mArtistTitle != null) {
                                FacebookAnalyticsLogs.logViewedContentEvent("Artist", mArtistTitle, "/artist/" + mArtistTitle.toLowerCase().replace(" ", "_") + "/singles");
                            }
                            LazyFragment fragment = new ArtistDetailsFragment();
                            Bundle args = new Bundle();
                            args.putString(ARTIST_ID, mArtistId);
                            args.putString(ARTIST_TYPE, ARTIST_TYPE_SINGLES);
                            fragment.setArguments(args);
                            ((MainActivity) getActivity()).switchContent(fragment, false, false, TagFromEnum.FROM_ARTISTS_DETAILS.toString());
                            disableMaterialDesign();
                        }
                    });
                    break;

                case TYPE_HEADER_SIMILAR:
                    title = getString(R.string.section_similar_artists);
                    holder.actionB.setVisibility(View.GONE);
                    break;
            }
            holder.titleTV.setText(title);
            holder.actionB.setText(getString(R.string.see_all));
            return cell;

        }

        /**
         * Fills one row of album or similar-artist cards from the given cursor. CELL_NUMBER comes
         * from the grid column resources, so it can differ between devices and orientations. After
         * a tablet configuration change a new view is inflated, so the holder lists match the
         * current count.
         */
        private View configureMultiCell(View cell, Cursor cursor, boolean isAlbum, int position) {
            AlbumsViewHolder holder;

            final int CELL_NUMBER;
            if (isAlbum) {
                CELL_NUMBER = getResources().getInteger(R.integer.grid_artist_albums_columns);
            } else {
                CELL_NUMBER = getResources().getInteger(R.integer.grid_artist_similars_columns);
            }

            if (cell == null || configurationChanged) {
                // Album rows hold three cards, a fourth when the grid has exactly four columns,
                // and six when it has more. Similar rows hold four, or six above four columns. The
                // loop below reads one container per column.
                cell = mInflater.inflate(isAlbum ? R.layout.item_list_albums : R.layout.item_list_similar, null);
                holder = new AlbumsViewHolder();
                holder.containers = new ArrayList<View>(CELL_NUMBER);
                holder.unavailableIVs = new ArrayList<ImageView>(CELL_NUMBER);
                holder.overflowIBs = new ArrayList<ImageButton>(CELL_NUMBER);
                holder.titleTVs = new ArrayList<TextView>(CELL_NUMBER);
                holder.thumbNIVs = new ArrayList<SquareImageViewPicasso>(CELL_NUMBER);
                holder.listeners = new ArrayList<ArtistAdapter.AlbumClickListener>(CELL_NUMBER);

                if (isAlbum) {
                    holder.containers.add(cell.findViewById(R.id.ila_card1_container));
                    holder.containers.add(cell.findViewById(R.id.ila_card2_container));
                    holder.containers.add(cell.findViewById(R.id.ila_card3_container));
                    if (CELL_NUMBER == 4) {
                        holder.containers.add(cell.findViewById(R.id.ila_card4_container));
                    }
                    if (CELL_NUMBER > 4) {
                        holder.containers.add(cell.findViewById(R.id.ila_card4_container));
                        holder.containers.add(cell.findViewById(R.id.ila_card5_container));
                        holder.containers.add(cell.findViewById(R.id.ila_card6_container));
                    }
                } else {
                    holder.containers.add(cell.findViewById(R.id.ils_card1_container));
                    holder.containers.add(cell.findViewById(R.id.ils_card2_container));
                    holder.containers.add(cell.findViewById(R.id.ils_card3_container));
                    holder.containers.add(cell.findViewById(R.id.ils_card4_container));
                    if (CELL_NUMBER > 4) {
                        holder.containers.add(cell.findViewById(R.id.ils_card5_container));
                        holder.containers.add(cell.findViewById(R.id.ils_card6_container));
                    }
                }

                for (int i = 0; i < CELL_NUMBER; ++i) {
                    holder.unavailableIVs.add((ImageView) holder.containers.get(i).findViewById(R.id.iaa_iv_premium));
                    holder.overflowIBs.add((ImageButton) holder.containers.get(i).findViewById(R.id.iaa_overflow_ib));
                    holder.titleTVs.add((TextView) holder.containers.get(i).findViewById(R.id.iaa_title_tv));
                    holder.thumbNIVs.add((SquareImageViewPicasso) holder.containers.get(i).findViewById(R.id.iaa_thumb_iv));
                    // Each card gets its own listener, created with no id and given an album or
                    // artist id on each bind.
                    holder.listeners.add(new AlbumClickListener(null));
                    holder.containers.get(i).setOnClickListener(holder.listeners.get(i));
                }
                cell.setTag(holder);
            } else {
                holder = (AlbumsViewHolder) cell.getTag();
            }

            if (cursor.getCount() > 0) {
                // the second row of a section continues where the first one ended
                final int start = mCellTypes.get(position).equals(mCellTypes.get(position - 1)) ? CELL_NUMBER : 0;
                // Example with 3 columns and 5 albums: the first row covers cursor rows 0 to 2.
                // The second starts at 3 and stops at min(5, 6) = 5, filling slots 0 and 1, and
                // slot 2 is then hidden. Position 0 is always the placeholder, so position - 1
                // exists for every grid row.
                final int limit = mCellTypes.get(position).equals(mCellTypes.get(position - 1)) ? Math.min(cursor.getCount(),
                        CELL_NUMBER * 2) : Math.min(CELL_NUMBER, cursor.getCount());
                int j = 0;

                // Cursor reads happen under the adapter lock, which the update methods also take
                // while swapping and closing cursors.
                synchronized (this) {
                    for (int i = start; i < limit; ++i) {
                        cursor.moveToPosition(i);
                        // j is the card slot, the cursor row modulo the column count, so both rows
                        // map onto slots 0 to CELL_NUMBER - 1.
                        j = i % CELL_NUMBER;
                        if (isAlbum) {
                            ImageUtils.loadPicasso(holder.thumbNIVs.get(j), cursor.getString(3), R.drawable.blank_album, (int) (Utils.getResources().getDimension(R.dimen.item_artist_album_cover_size)));
                            holder.titleTVs.get(j).setText(cursor.getString(2));
                            // Album columns: 1 id, 2 title, 3 cover, 5 artist id, 6 favorite flag.
                            // Album rows only ever set an album id, so a card click opens the
                            // album.
                            holder.listeners.get(j).updateAlbumId(cursor.getString(1));
                            final String albumId = cursor.getString(1);
                            final String albumTitle = cursor.getString(2);
                            final String artistId = cursor.getString(5);
                            final boolean isFavorite = cursor.getInt(6) == 1;
                            holder.overflowIBs.get(j).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    mPopupMenu.showAlbum(view, albumId, artistId, !isFavorite, true, albumTitle);
                                }
                            });
                        } else {
                            ImageUtils.loadPicasso(holder.thumbNIVs.get(j), cursor.getString(3), R.drawable.blank_artist, (int) (Utils.getResources().getDimension(R.dimen.item_artist_album_cover_size)));

                            holder.titleTVs.get(j).setText(cursor.getString(2));
                            // Similar-artist columns: 1 artist id, 2 title, 3 image, 5 favorite
                            // flag. Setting the artist id makes a card click open that artist
                            // page, because AlbumClickListener checks the artist id first.
                            holder.listeners.get(j).updateArtistId(cursor.getString(1));
                            final String artistId = cursor.getString(1);
                            final String artistTitle = cursor.getString(2);
                            final boolean isFavorite = cursor.getInt(5) == 1;
                            holder.overflowIBs.get(j).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    mPopupMenu.showArtist(view, artistId, !isFavorite, artistTitle);
                                }
                            });
                        }
                        holder.containers.get(j).setVisibility(View.VISIBLE);
                    }
                    ++j;
                }
                // Slots after the last filled one are made invisible rather than gone, so the
                // remaining cards keep their grid positions.
                for (; j < CELL_NUMBER; ++j) {
                    holder.containers.get(j).setVisibility(View.INVISIBLE);
                }
            }
            return cell;
        }

        /**
         * Binds the search row, which opens ArtistDetailsFragment in search mode for this artist
         * and restores the normal toolbar. The holder's text view is bound by ButterKnife from its
         * annotated field.
         */
        private View configureSearchCell(View convertView, ViewGroup parent) {
            SearchViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_search, parent, false);
                holder = new SearchViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }

            holder.searchSongsView.setText(getString(R.string.search_songs));
            holder.searchSongsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LazyFragment fragment = new ArtistDetailsFragment();
                    Bundle args = new Bundle();
                    args.putString(ARTIST_ID, mArtistId);
                    args.putString(ARTIST_TYPE, ARTIST_TYPE_SEARCH);
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).switchContent(fragment, false, false, TagFromEnum.FROM_ARTISTS_DETAILS.toString());
                    disableMaterialDesign();
                }
            });

            return convertView;
        }

        /**
         * Holds a song's cursor index, which configureSongCell updates on each bind. A click
         * queues the whole songs cursor starting at that index, marks play as started, asks for a
         * fresh songs sync and redraws rows for the play indicator.
         */
        class SongClickListener implements View.OnClickListener {
            private int mPosition;

            public SongClickListener(int position) {
                mPosition = position;
            }

            public void onClick(View view) {
                if (mSongsCursor != null) {
                    wasPlayStarted = true;
                    SyncServiceHelper.trySyncArtistSongs(mArtistId, true, false, 99);
                    String songId = MusicUtils.getSongId(mSongsCursor, mPosition);
                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mArtistId, mPosition);
                    PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                    mAdapter.notifyDataSetChanged();
                    // Positions the shared cursor on the clicked row before reading the title, the
                    // artist (column 16) and the duration (column 4) for the play event. The event
                    // is logged only when the song's album record is found, and its path turns
                    // spaces into hyphens, unlike the underscores of the other paths here.
                    mSongsCursor.moveToPosition(mPosition);
                    SongMin songMin = new SongMin();
                    songMin.setTitle(mSongsCursor.getString(2));
                    songMin.setArtistTitle(mSongsCursor.getString(16));
                    songMin.setDuration(mSongsCursor.getInt(4));
                    JSONObject album = DatabaseHelper.getAlbumById(DatabaseHelper.getSongById(songId).getString("id_album"));
                    if (album != null)
                    FacebookAnalyticsLogs.logSongPlayEvent(songMin.getTitle(), album.getString("albums_title"), songMin.getArtistTitle(), "", String.valueOf(songMin.getDuration()), "/artist/" + songMin.getArtistTitle().toLowerCase().replace(" ", "-"));
                }
            }

            public void updatePosition(int position) {
                mPosition = position;
            }
        }

        /**
         * Opens an artist page when an artist id is set, otherwise an album page when an album id
         * is set. It does nothing when neither is set or there is no activity. Grid cards get
         * their id on each bind, while the last-album row gets its album id when it is built.
         */
        class AlbumClickListener implements View.OnClickListener {

            private String mArtistId;
            private String mAlbumId;

            public AlbumClickListener(String albumId) {
                mAlbumId = albumId;
            }

            public void onClick(View view) {
                if (getActivity() != null) {
                    if (mArtistId != null) {
                        NavigationUtils.goToArtistPage(getActivity(), mArtistId, true);
                    } else if (mAlbumId != null) {
                        NavigationUtils.goToAlbumPage(getActivity(), mAlbumId, true);
                    }
                }
            }

            public void updateAlbumId(String id) {
                mAlbumId = id;
            }

            public void updateArtistId(String id) {
                mArtistId = id;
            }
        }

        /**
         * Holders kept in each row view's tag, so rebinding reuses the child views found at
         * inflation.
         */
        class HeaderViewHolder {
            View container;
            TextView titleTV;
            Button actionB;
        }

        class SongViewHolder {
            TextView titleTV, subtitleTV, durationTV;
            ImageButton overflowIB;
            SquareImageViewPicasso thumbNIV;
            FrameLayout downloadContainer;
            ImageView unavailableIV, favorite, playIndicator, downloadMarkIV, downloadProgressIV, downloadWaitingIV;
            SongClickListener clickListener;
            ProgressBar progressBar;
        }

        class LastAlbumHolder {
            TextView titleTV, subtitleTV, releaseDateTV;
            ImageButton overflowIB;
            SquareImageViewPicasso thumbNIV;
            ImageView unavailableIV, favorite;
            AlbumClickListener clickListener;
        }

        class AlbumsViewHolder {
            ArrayList<View> containers;
            ArrayList<SquareImageViewPicasso> thumbNIVs;
            ArrayList<TextView> titleTVs;
            ArrayList<ImageButton> overflowIBs;
            ArrayList<AlbumClickListener> listeners;
            ArrayList<ImageView> unavailableIVs;
        }

        class SuggestContentHolder {
            RelativeLayout suggestContentButton;
        }

        /**
         * Holder for the search row, whose text view field ButterKnife binds from the annotation
         * when the holder is built.
         */
        class SearchViewHolder {
            @BindView(R.id.ils_vi_search)
            TextView searchSongsView;

            public SearchViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    @Subscribe
    public void onAddToFavorite(FavoriteChangedEvent event) {
        getLoaderManager().restartLoader(LOADER_LAST_ALBUM, null, this);
    }

    public boolean isRestoredFromBackstack() {
        // True once onCreate has run, since onCreate sets the flag and nothing here clears it.
        return isRestoredFromBackStack;
    }

    @Subscribe
    public void onDownloadSongUpdated(final SongProgressEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (event.getEventType().equals(DownloadEventType.FINISH) && event.getProgress() == -3) {
                        Crouton.clearCroutonsForActivity(getActivity());
                        Crouton.makeText(getActivity(), R.string.no_space, Constants.CROUTON_STYLE_ALERT, croutonView).show();
                        DownloadServiceHelper.cancelDownloads();
                    }
                    mAdapter.notifyDataSetChanged();
                    //not updated if song from other place
                    if (event.getInfo() != null && event.getInfo().entityFrom.equals(TagFromEnum.FROM_ARTIST)
                            && event.getInfo().entityId.equals(mArtistId)) {
                        if (event.getEventType().equals(DownloadEventType.FINISH)) {
                            getLoaderManager().restartLoader(LOADER_SONGS, null, ArtistFragment.this);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * y is 0 with the header fully shown and negative as the list scrolls up. Header, blurred
     * background and scrolling area move by y but never beyond -offset, so a toolbar-high strip
     * stays visible. alpha is the share of offset scrolled: with offset 544 and y -136 it is 0.25,
     * so the toolbar title shows at 25% while header title, save button and thumbnails fade to
     * 75%.
     */
    public void onScrollChanged(int y) {

        if (getActivity() == null) {
            return;
        }
        lastY = y;
        mHeader.setTranslationY(Math.max(y, -offset));
        mThumbBackgroundIV.setTranslationY(Math.max(y, -offset));
        scrollingView.setTranslationY(Math.max(y, -offset));
        float alpha = 0;
        // While offset is 0 or less, as before the header is measured, alpha stays 0 and no
        // division takes place.
        if ((-y > 0) && (offset > 0)) {
            alpha = (float) Math.min(Math.max(-y, 0), offset) / (float) offset;
        }
        if (abTitle != null) {
            abTitle.setAlpha(alpha);
        }
        mHeaderTitleTV.setAlpha(1 - alpha);
        mSaveB.setAlpha(1 - alpha);
        mThumbIV.setAlpha(1 - alpha);
        mUnavailableIV.setAlpha(1 - alpha);
    }

    @Override
    public void onABTitleUpdate() {
        if (getActivity() != null) {

            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            }
            SearchView searchView  = (SearchView) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.menu_search);
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
            Spinner favoriteSpinner = (Spinner) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.favorite_spinner);
            if (favoriteSpinner != null) {
                favoriteSpinner.setVisibility(View.GONE);
            }

            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            }
            enableMaterialDesign();
        }
    }

    /**
     * Fills the header from the artist record and starts the cover download. It runs at view
     * creation and after each summary sync. The header reads the title from the record, while the
     * toolbar uses mArtistTitle, which a song row may have filled in.
     */
    private void updateInterface() {
        if (artist != null) {
            updateCover();
            mHeaderTitleTV.setText(artist.getString("artists_title"));
            if (abTitle != null && mArtistTitle != null) {
                abTitle.setText(mArtistTitle);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Utils.isTablet(getContext()) && mAdapter != null) {
            configurationChanged = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {

        mAdapter.updateSongsCursor(null);
        mAdapter.updateAlbumsCursor(null);
        mAdapter.updateCompilationsCursor(null);
        mAdapter.updateSimilarCursor(null);
        mAdapter.updateSinglesCursor(null);
        mAdapter = null;
        mThumbBackgroundIV = null;
        mThumbIV = null;
        abTitle = null;
        if (rs != null) {
            rs.destroy();
        }
        rs = null;

        Crouton.cancelAllCroutons();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        // The drawer indicator is turned off as soon as the page attaches, before its views exist.
        super.onAttach(activity);
        ((MainActivity) activity).setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Undoes what onResume registered, pair by pair. A receiver added in onResume needs its
        // unregister here, and onResume builds new receiver instances each time, so none is
        // unregistered twice.
        super.onPause();
        getActivity().unregisterReceiver(mArtistSongsReceiver);
        getActivity().unregisterReceiver(mArtistSummaryReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mPlayerReceiver);
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onFavoriteStateChanged(final FavoritesStateChangedEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ("song".equals(event.getClassChanged())) {
                        getLoaderManager().restartLoader(LOADER_SONGS, null, ArtistFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mArtistSongsReceiver = new ArtistSongsReceiver();
        Utils.registerLoadingReceiver(getActivity(), mArtistSongsReceiver);
        mArtistSummaryReceiver = new ArtistLoadingReceiver();
        Utils.registerLoadingReceiver(getActivity(), mArtistSummaryReceiver);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
        Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);

        BusProvider.getInstance().register(this);
        if (abTitle == null && initializeAbTitle()) {
            enableMaterialDesign();
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        }
    }

    private class ArtistLoadingReceiver extends LoadingReceiver {

        /**
         * Handles the artist-summary sync: the activity's indeterminate progress shows while it
         * runs and hides when it ends or reports a message.
         */
        public void onLoadStarted() {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        /**
         * Reruns every loader so synced summary data reaches the list. The artist object is read
         * again here so synced data reaches the header.
         */
        public void onLoadEnded() {
            if (getActivity() != null) {
                // A failed lookup keeps the previous artist object and title, so the header does
                // not go blank when the record is briefly missing.
                JSONObject freshArtist = DatabaseHelper.getArtistById(mArtistId);
                if (freshArtist != null) {
                    artist = freshArtist;
                    mArtistTitle = artist.getString("artists_title");
                }
                updateInterface();
                // The preloader hides once the summary sync ends, even when no songs have arrived
                // yet.
                mPreloaderPB.setVisibility(View.GONE);
                if (artist != null && artist.has("last_album_on_pelletix") && artist.getString("last_album_on_pelletix") != null) {
                    mLastAlbum = artist.getString("last_album_on_pelletix");
                    getLoaderManager().restartLoader(LOADER_LAST_ALBUM, null, ArtistFragment.this);
                }
                getLoaderManager().restartLoader(LOADER_SONGS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_ALBUMS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_SINGLES, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_COMPILATIONS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_SIMILARS, null, ArtistFragment.this);

                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        }

        /**
         * A message from the sync only stops the progress indicator; the loaders are not
         * restarted.
         */
        public void onInfo(String message) {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        }

        @Override
        public String getMethod() {
            return ApiMethod.ARTIST_SUMMARY.getDescription();
        }
    }

    /**
     * Handles the artist-songs sync. Both the end and a message count as finished.
     * artistSongsLoaded becomes true, and restarting the songs loader runs updateDownloadButton
     * again for a non-empty list, which now enables play, save and download.
     */
    private class ArtistSongsReceiver extends LoadingReceiver {

        public void onLoadStarted() {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        public void onLoadEnded() {
            onFinish();
        }

        public void onInfo(String message) {
            onFinish();
        }

        @Override
        public String getMethod() {
            return ApiMethod.ARTIST_SONGS.getDescription();
        }

        /**
         * Restarts the last-album query only when the record holds an album id, then restarts
         * every other section, so songs synced with their albums and similar artists reach the
         * list together.
         */
        private void onFinish() {
            if (getActivity() != null) {
                artistSongsLoaded = true;
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
                if (artist != null && artist.has("last_album_on_pelletix") && artist.getString("last_album_on_pelletix") != null) {
                    mLastAlbum = artist.getString("last_album_on_pelletix");
                    getLoaderManager().restartLoader(LOADER_LAST_ALBUM, null, ArtistFragment.this);
                }
                getLoaderManager().restartLoader(LOADER_SONGS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_ALBUMS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_SINGLES, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_COMPILATIONS, null, ArtistFragment.this);
                getLoaderManager().restartLoader(LOADER_SIMILARS, null, ArtistFragment.this);
            }
        }
    }
}
