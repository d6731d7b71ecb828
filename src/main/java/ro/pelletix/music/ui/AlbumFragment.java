/*
 * Shows one album's detail page: a collapsing header with the cover, a blurred background and
 * Play, Save and Download buttons, above a list of the album's songs and one row of similar
 * albums. Two cursor loaders query the songs and the similar albums for the album id taken from
 * the arguments, and their results feed AlbumAdapter, which lays out a spacer row, section
 * headers, song rows and a grid row. The album record is read from the local database and read
 * again whenever the album-get sync reports through AlbumLoadingReceiver. Receivers and bus
 * subscriptions are registered in onResume and dropped in onPause, and they redraw or reload the
 * list on player, favorite and download changes. Scrolling the list moves the header up and
 * cross-fades it into the toolbar title.
 */
package ro.pelletix.music.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.RenderScript;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.interfaces.OnBackListenerInterface;
import ro.pelletix.music.io.QueryAlbums;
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
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.ShareUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.ManifestCacheManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Fragment that shows the details of an album: its songs and similar albums.
 */
public class AlbumFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface, OnBackListenerInterface {
    /**
     * Argument key. When its boolean is true, the album starts playing once, right after the songs
     * loader first delivers; onLoadFinished checks it together with firstTimePlay.
     */
    public static final String ALBUM_PLAY = "album_play";
    /**
     * Loader ids. onCreateLoader and onLoadFinished switch on them to tell the songs query apart
     * from the similar-albums query.
     */
    private static final int LOADER_SONGS = 0;
    private static final int LOADER_SIMILARS = 1;
    /**
     * Argument key for the album id that every query, sync call and play descriptor on the page
     * uses.
     */
    public static final String ALBUM_ID = "album_id";
    /**
     * Container the no-space alert is shown in. It is looked up again in enableMaterialDesign on
     * each start.
     */
    ViewGroup croutonView;
    private ListView mListView;
    private AlbumAdapter mAdapter;
    private BroadcastReceiver mRefreshReceiver;
    private LoadingReceiver mAlbumReceiver;
    private String mAlbumId;
    private String mAlbumTitle;
    private String mAlbumArtist;
    private TextView mHeaderTitleTV;
    private TextView mHeaderSubtitleTV;
    private ImageView mDownloadDoneIV;
    private ImageView mDownloadIV;
    private ProgressBar mDownloadPB;
    private TextView mDownloadTV;
    private RelativeLayout mPlayB;
    private RelativeLayout mSaveB;
    private TextView mSaveTV;
    private RelativeLayout mDownloadIB;
    private View scrollingView;
    private ProgressBar mPreloaderPB;
    private View mHeader;
    private TextView abTitle;
    /**
     * Distance the header can travel before it sits under the toolbar: header height minus toolbar
     * height, set once after the first layout. Until then it stays 0, and onScrollChanged never
     * moves the header up.
     */
    private int offset;
    private Handler mHandler;
    /**
     * Local favorite flag. It is read from the album record, flipped by the menu action before the
     * sync call, and used by onPrepareOptionsMenu to pick the item's title.
     */
    private boolean mIsFavorite;
    /**
     * Playlist record found by the "title - artist" name. The Save and Download buttons take their
     * state and their navigation target from it.
     */
    private JSONObject playlist;
    /**
     * Album row from the database. It is null until the album exists locally, and while it is null
     * the header and cover updates do nothing.
     */
    private JSONObject album;
    private RelativeLayout mHeaderLayout;
    TopAlignedImageView mThumbBackgroundIV;
    SquareImageViewPicasso mThumbIV;
    private ImageView mUnavailableIV;
    /**
     * Song ids of the current songs cursor, in list order. It stays null until the songs loader
     * first returns, and while null the action buttons stay disabled.
     */
    private List<String> songsIds;
    /**
     * First non-empty id list; it is pushed to the manifest cache only once per fragment instance.
     */
    private List<String> cachedSongs;
    /**
     * Set only once the blurred background is shown. While it is false, each loader result tries
     * the cover load again.
     */
    boolean coverUpdated;
    /**
     * Raised on a tablet configuration change so the next similar row is inflated again with the
     * new column count. configureMultiCell clears it after rebuilding.
     */
    private boolean configurationChanged = false;
    private boolean isRestoredFromBackStack = false;
    private boolean similarLoaderCreated = false;
    private boolean songsLoaderCreated = false;
    private boolean firstTimePlay = true;
    /**
     * Last header scroll value. enableMaterialDesign replays it so the header and toolbar title
     * keep their state when the page starts again.
     */
    private int lastY = 0;
    /**
     * RenderScript context, created for each view and destroyed in onDestroyView. It is left null
     * when creation throws.
     */
    RenderScript rs;
    /**
     * Player events only redraw the list, so each song row recomputes its play indicator from the
     * current track and play state.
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

    /**
     * Otto handler. The work runs on the UI thread, and only song favorite changes restart the
     * songs loader, because song rows read their favorite flag from that cursor. Changes of any
     * other class are ignored.
     */
    @Subscribe
    public void onFavoriteStateChanged(final FavoritesStateChangedEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ("song".equals(event.getClassChanged())) {
                        getLoaderManager().restartLoader(LOADER_SONGS, null, AlbumFragment.this);
                    }

                }
            });
        }
    }

    /**
     * Registers the loading, player and refresh receivers and the bus; onPause undoes the same
     * set. An album sync is requested each time the page resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAlbumReceiver = new AlbumLoadingReceiver();
        Utils.registerLoadingReceiver(getActivity(), mAlbumReceiver);
        Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
        SyncServiceHelper.trySyncAlbumGet(mAlbumId, "");
        BusProvider.getInstance().register(this);

    }

    /**
     * Turns the toolbar into an overlay: the status bar becomes translucent, the content padding
     * is removed, the action bar turns transparent with no built-in title, and the custom title is
     * shown at the stored scroll state. On KitKat and later the toolbar is pushed down by the
     * status bar height so it sits below the translucent bar.
     */
    @SuppressWarnings("deprecation")
    private void enableMaterialDesign() {
        if (abTitle != null) {
            abTitle.setVisibility(View.VISIBLE);
            // Replays lastY so the header translation and the title fade match the list position
            // before the title text is set.
            onScrollChanged(lastY);
        }

        if (abTitle != null && mAlbumTitle != null) {
            abTitle.setText(mAlbumTitle);
        }
        Window w = getActivity().getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = getActivity().findViewById(R.id.content_frame);
        view.setPadding(0, 0, 0, 0);
        if (Utils.hasKitKat()) {

            ((MainActivity) getActivity()).getToolbar().setPadding(0, getStatusBarHeight(), 0, 0);
        }
        croutonView = (ViewGroup) getActivity().findViewById(R.id.crouton_container_general);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * Undoes the overlay when the page stops. The content is padded again by the theme's action
     * bar size, and the action bar gets its colour and title back.
     */
    @SuppressWarnings("deprecation")
    private void disableMaterialDesign() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            View view = getActivity().findViewById(R.id.content_frame);

            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // On KitKat and later the status bar height is added. For example, a 112 px action
                // bar and a 48 px status bar give a top padding of 160 px.
                if (Utils.hasKitKat()) {
                    view.setPadding(
                            0,
                            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) +
                                    getStatusBarHeight(), 0, 0);
                } else {
                    view.setPadding(0,
                            TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()), 0, 0);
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
     * Method that is called on song download/change in the db.
     *
     * @param event Event with data about task id that changed.
     */
    @Subscribe
    public void onDownloadSongUpdated(final SongProgressEvent event) {
        // Any progress event is handled only while the adapter exists, that is, while the view is
        // alive.
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A FINISH event carrying progress -3 is handled for any entity: earlier
                    // alerts are cleared, the no_space message is shown in the crouton container,
                    // and all downloads are cancelled.
                    if (event.getEventType().equals(DownloadEventType.FINISH) && event.getProgress() == -3) {
                        Crouton.clearCroutonsForActivity(getActivity());
                        Crouton.makeText(getActivity(), R.string.no_space, Constants.CROUTON_STYLE_ALERT, croutonView).show();
                        DownloadServiceHelper.cancelDownloads();
                    }
                    // Only events for this album's songs go further. A finished download restarts
                    // the songs loader so the rows read their offline paths again; any other
                    // progress only redraws the rows.
                    if (event.getInfo() != null && event.getInfo().entityFrom.equals(TagFromEnum.FROM_ALBUM) && event.getInfo().entityId.equals(
                            mAlbumId)) {
                        if (event.getEventType().equals(DownloadEventType.FINISH)) {
                            getLoaderManager().restartLoader(LOADER_SONGS, null, AlbumFragment.this);

                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }

    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when no such resource
     * id is found. The header height, the spacer row and the content padding all add this value.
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
     * Reads the album id and the locally stored album row. The album sync is requested here only
     * on first creation, not when restoring from saved state; onResume requests it as well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation; onBackPressed also sets it, and isRestoredFromBackstack reports
        // it.
        isRestoredFromBackStack = true;
        if (getArguments() != null) {
            mAlbumId = getArguments().getString(ALBUM_ID);
        }
        // Without an album id, the page asks the activity to go back.
        if (mAlbumId == null) {
            getActivity().onBackPressed();
        }
        album = DatabaseHelper.getAlbumById(mAlbumId);
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncAlbumGet(mAlbumId, "");
        }

    }

    /**
     * Overlay mode is entered in onStart and left in onStop. Each visible period of the page
     * therefore has the transparent toolbar, and other pages get the normal bar back.
     */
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
     * Saves the whole song list as a playlist named by getCurrentPlaylistName through the sync
     * service and switches the Save button to its saved look. It then opens that playlist's page
     * if a playlist of that name is found in the database, passing withDownload on to the
     * navigation call. Everything runs on the UI thread.
     */
    private void saveAlbum(final boolean withDownload) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Without loaded songs nothing is saved, and the button keeps its current look.
                if (songsIds != null) {
                    SyncServiceHelper.trySyncPlaylistSpecialSave(getCurrentPlaylistName(), songsIds);
                    mSaveTV.setText(getResources().getString(R.string.saved_as_playlist));
                    mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_pressed));
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {

                        NavigationUtils.goToPlaylistPage(getActivity(), playlist.getString("id_playlist"), withDownload, "ALBUM", mAlbumTitle);
                    }
                }
            }
        });

    }

    /**
     * Name used both to save and to find the album's playlist. For example, title Blue and artist
     * Trio give "Blue - Trio"; before the album details are read, both fields are null and the
     * name is "null - null".
     */
    private String getCurrentPlaylistName() {
        return mAlbumTitle + " - " + mAlbumArtist;
    }

    /**
     * Only inflates the shared details layout. Every view lookup and listener setup happens in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_phone_details, container, false);

    }

    /**
     * Binds the header and buttons, sizes the header area after the first layout, wires the scroll
     * and button handlers, fills the header from the album row, sets the Save button from the
     * database, and starts both loaders for the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Blur support is optional: any exception from RenderScript creation leaves rs null.
        try {
            rs = RenderScript.create(getActivity().getApplicationContext());
        } catch (Exception e) {
            rs = null;
        }
        mPreloaderPB = (ProgressBar) view.findViewById(R.id.fpd_preloader_pb_album);
        mPreloaderPB.setVisibility(View.VISIBLE);
        mHeader = view.findViewById(R.id.fpd_header);
        mHandler = new Handler();
        mHeaderTitleTV = (TextView) view.findViewById(R.id.fpd_entity_title);
        mHeaderSubtitleTV = (TextView) view.findViewById(R.id.fpd_entity_subtitle);
        mHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        mThumbBackgroundIV = (TopAlignedImageView) view.findViewById(R.id.fpd_background_top_iv);
        // The background image gets alignment type 0 in portrait and 1 in any other orientation.
        mThumbBackgroundIV.setAlignmentType(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                0 : 1);
        scrollingView = view.findViewById(R.id.scrolling_view);
        mPlayB = (RelativeLayout) view.findViewById(R.id.fpd_play_b);
        mSaveB = (RelativeLayout) view.findViewById(R.id.fpd_save_ib);
        mDownloadIB = (RelativeLayout) view.findViewById(R.id.fpd_download_ib); 

        mDownloadIB = (RelativeLayout) view.findViewById(R.id.fpd_download_ib);
        mDownloadPB = (ProgressBar) view.findViewById(R.id.fpd_playlist_pb);
        mDownloadIV = (ImageView) view.findViewById(R.id.download_iv);
        mDownloadDoneIV = (ImageView) view.findViewById(R.id.download_done_iv);
        mDownloadTV = (TextView) view.findViewById(R.id.download_tv);
        mSaveTV = (TextView) view.findViewById(R.id.save_tv);
        abTitle = (TextView) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.playlist_title);
        // The toolbar title starts fully transparent; onScrollChanged raises its alpha as the
        // header collapses.
        if (abTitle != null) {
            abTitle.setVisibility(View.VISIBLE);
            abTitle.setAlpha(0);
        }
        mThumbIV = (SquareImageViewPicasso) view.findViewById(R.id.fpd_top_iv);
        mUnavailableIV = (ImageView) view.findViewById(R.id.album_iv_unavailable);
        UIUtils.setRobotoRegularTypeface(mHeaderTitleTV);
        UIUtils.setRobotoRegularTypeface(mHeaderSubtitleTV);
        mAdapter = new AlbumAdapter();
        mListView = (ListView) view.findViewById(R.id.fpd_contents_lv);
        mListView.setAdapter(mAdapter);
        ViewTreeObserver vto = mHeader.getViewTreeObserver();
        // Sizes the header area once its real height is known.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the sizing runs only once. Before Jelly
                // Bean the older method name is used, because the newer one does not exist there.
                if (!Utils.hasJellyBean()) {
                    mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // A page left before its first layout has no views and no activity to size.
                if (!isFragmentActive() || mThumbBackgroundIV == null) {
                    return;
                }
                // Example: a 600 px header and a 48 px status bar give 696 px for the scrolling
                // view and the background. With a 112 px toolbar the offset is 488 px. The
                // adapter's spacer row uses the same height formula.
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
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //Implementation not needed.
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the first row, the spacer, is on screen, its top is the scroll amount: 0
                // at rest and negative when scrolled. Once it leaves, the header is pinned at the
                // fully collapsed value, which equals -offset.
                if (firstVisibleItem == 0) {

                    if (mListView.getChildAt(0) != null) {
                        onScrollChanged(mListView.getChildAt(0).getTop());
                    }
                } else if (firstVisibleItem > 0) {
                    onScrollChanged(-(mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight()));
                }
            }
        });
        mPlayB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Play only acts after a loader has returned rows, because that is when the
                // preloader is hidden.
                if (mPreloaderPB.getVisibility() == View.GONE) {
                    playAction();
                }
            }

        });
        updateInterface();
        updateAlbumDetails();
        updateDownloadButton();
        // The Save button's state comes from the database. The playlist must be found by name and
        // then again by its id to count as saved.
        playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
        if (playlist != null && DatabaseHelper.getPlaylistById(playlist.getString("id_playlist")) != null) {
            mSaveTV.setText(getResources().getString(R.string.saved_as_playlist));
            mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

            mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_pressed));
        } else {
            mSaveTV.setText(getResources().getString(R.string.save_as_playlist));
            mSaveTV.setTextColor(getResources().getColor(android.R.color.white));

            mSaveB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_follow));
        }
        mSaveB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: the unsaved label saves the album, and the
                // saved label opens the existing playlist. Changing either string resource, or
                // setting the text elsewhere, changes this behaviour.
                if ((songsIds != null && !songsIds.isEmpty()) && mSaveTV.getText().equals(getResources().getString(R.string.save_as_playlist))) {
                    saveAlbum(false);
                    FacebookAnalyticsLogs.logSaveAlbumAsPlaylistEvent(mAlbumTitle, mAlbumArtist);
                } else if (mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {

                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());

                    if (playlist != null) {

                        NavigationUtils.goToPlaylistPage(getActivity(), playlist
                                        .getString("id_playlist"),
                                "from_mine", false);
                    }
                }
            }
        });
        mDownloadIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download first saves an unsaved album with the download flag. With the plain
                // download label it opens the playlist and queues the playlist's download. With
                // any other label, such as downloaded or downloading, it only opens the playlist.
                if ((songsIds != null && !songsIds.isEmpty()) && mSaveTV.getText().equals(getResources().getString(R.string.save_as_playlist))) {
                    saveAlbum(true);
                    FacebookAnalyticsLogs.logDownloadAlbumEvent(mAlbumTitle, mAlbumArtist);

                } else if (mDownloadTV.getText().equals(getResources().getString(R.string.download))) {
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(),
                                playlist.getString("id_playlist"),
                                "from_mine", false);
                        DownloadServiceHelper.downloadPlaylist(playlist.getString("id_playlist"));
                    }
                } else {
                    playlist = DatabaseHelper.getPlaylistByTitle(getCurrentPlaylistName());
                    if (playlist != null) {
                        NavigationUtils.goToPlaylistPage(getActivity(),
                                playlist.getString("id_playlist"),
                                "from_mine", false);
                    }

                }
            }

        });
        // restartLoader discards earlier results, so a view rebuilt from the back stack queries
        // again instead of reusing old cursors.
        getLoaderManager().restartLoader(LOADER_SONGS, null, this);
        getLoaderManager().restartLoader(LOADER_SIMILARS, null, this);
        setHasOptionsMenu(true);
        // Logged only when the album details are already known. The path lower-cases the title and
        // replaces spaces with underscores, so Blue Night becomes /album/blue_night.
        if (mAlbumArtist != null && mAlbumTitle != null) {
            FacebookAnalyticsLogs.logViewedContentEvent("Album", mAlbumArtist + " - " + mAlbumTitle, "/album/" + mAlbumTitle.toLowerCase().replace(" ", "_"));
        }
    }

    /**
     * Plays the whole songs cursor from index 0, with a descriptor naming this album as the
     * source, and turns shuffle off.
     */
    private void playAction() {
        FacebookAnalyticsLogs.logAlbumPlayEvent(mAlbumTitle, mAlbumArtist);
        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ALBUM, mAlbumId, 0);
        PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mAdapter.getSongsCursor()), songPlayDescriptor);
        Quicklist.getInstance().setShuffleMode(0);
    }

    /**
     * Drops the view references. The cover and blur callbacks check these fields for null and skip
     * their work afterwards. The RenderScript context and pending croutons are released too.
     */
    @Override
    public void onDestroyView() {
        mAdapter.updateSongsCursor(null);
        mAdapter.updateSimilarCursor(null);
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

    /**
     * Hides the drawer indicator as soon as the page attaches; the cast requires the host to be
     * MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setDrawerIndicatorEnabled(false);
    }

    /**
     * Unregisters exactly what onResume registered. The calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mAlbumReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mPlayerReceiver);
        BusProvider.getInstance().unregister(this);

        super.onPause();
    }

    private void updateCover() {
        if (album != null) {
            if (!coverUpdated) {
                final String coverUrl = album.getString("albums_cover_url");
                if (getActivity() != null && coverUrl != null && coverUrl.startsWith("http://")) {

                    if (getActivity() != null && coverUrl != null) {
                        AsyncTask<String, String, StringBuilder> task = new AsyncTask<String, String, StringBuilder>() {
                            @Override
                            protected void onPostExecute(StringBuilder result) {
                                // If the fragment is gone by then, the cover, placeholder and
                                // background are hidden instead, unless its views are already cleared.
                                if (getActivity() != null && isFragmentActive()) {
                                    // Loads into mThumbIV with the blank album placeholder at the
                                    // details cover size. The Target receives the bitmap so the
                                    // blur can start from it.
                                    ImageUtils.loadPicasso(mThumbIV, coverUrl, R.drawable.blank_album, (int) Utils
                                            .getResources().getDimension(R.dimen.item_details_cover_size), true, new Target() {

                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                            if (mThumbIV != null) {
                                                mThumbIV.setImageBitmap(bitmap);
                                                /* Blur a copy of the cover for the header background. */
                                                AsyncTask<Bitmap, Void, Bitmap> blurTask = new AsyncTask<Bitmap, Void, Bitmap>() {
                                                    @Override
                                                    protected Bitmap doInBackground(Bitmap... params) {
                                                        // Blurs a mutable copy on a pool thread, so the
                                                        // bitmap shown in mThumbIV is not blurred.
                                                        return ImageUtils.blur(bitmap.copy(bitmap.getConfig(), true));
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Bitmap blurred) {
                                                        // The view may be destroyed while the blur runs; in
                                                        // that case the null check on the background view
                                                        // skips the fade.
                                                        if (getActivity() != null && mThumbBackgroundIV != null) {
                                                            mThumbBackgroundIV.setImageBitmap(blurred);
                                                            mUnavailableIV.clearAnimation();
                                                            mThumbIV.clearAnimation();
                                                            mThumbBackgroundIV.clearAnimation();
                                                            // Timing: the unavailable placeholder fades out
                                                            // after a 500 ms delay over 500 ms and is then
                                                            // removed from the layout. The cover fades in over
                                                            // 500 ms, and the blurred background fades in after
                                                            // 500 ms over 1000 ms.
                                                            int shortAnimTime = 500;
                                                            mUnavailableIV.animate().alpha(0).setStartDelay(shortAnimTime).setDuration(shortAnimTime).setListener(new AnimatorListenerAdapter() {
                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    mUnavailableIV.setVisibility(View.GONE);
                                                                }
                                                            });
                                                            mThumbIV.animate().alpha(1).setDuration(shortAnimTime).setListener(null);
                                                            mThumbBackgroundIV.animate().alpha(1).setStartDelay(shortAnimTime).setDuration(1000).setListener(null);
                                                            // Set only here, so a failed image load leaves it
                                                            // false and the next loader result tries the cover
                                                            // again.
                                                            coverUpdated = true;
                                                        }
                                                    }
                                                };
                                                AsyncTaskInstrumentation.executeOnExecutor(blurTask, AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                                            }
                                        }

                                        // Failures are ignored: the placeholder stays, and
                                        // coverUpdated stays false.
                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        }
                                    });
                                } else if (mThumbIV != null) {
                                    mThumbIV.setAlpha(0);
                                    mUnavailableIV.setAlpha(0);
                                    mThumbBackgroundIV.setAlpha(0);
                                }
                            }

                            @Override
                            protected StringBuilder doInBackground(String... params) {
                                return null;
                            }
                        };
                        AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, coverUrl);
                    } else if (mThumbIV != null) {
                        mThumbIV.setAlpha(0);
                        mUnavailableIV.setAlpha(0);
                        mThumbBackgroundIV.setAlpha(0);
                    }

                }
            }
        }
    }

    /**
     * True only while the page is attached to an activity, added and not detached. Async callbacks
     * check it before using the activity or resources.
     */
    final boolean isFragmentActive() {
        return ((getActivity() != null) && isAdded() && !isDetached());
    }

    /**
     * Starts the cover load, then copies the title, favorite flag and artist from the album row
     * into fields and the header. With an artist, the subtitle reads "by" plus the artist and the
     * title moves up 13 dp, which is 26 px at density 2. Without one, the subtitle is hidden and
     * the title's translation is reset to 0.
     */
    private JSONObject updateAlbumDetails() {
        if (album == null) {
            return null;
        }
        updateCover();
        mAlbumTitle = album.getString("albums_title");
        // The favorite flag is read from the favorites_position column as a boolean.
        mIsFavorite = album.getBoolean("favorites_position");
        mAlbumArtist = album.getString("artists_title");
        if (mAlbumArtist != null) {
            mHeaderSubtitleTV.setVisibility(View.VISIBLE);
            mHeaderSubtitleTV.setText("by " + mAlbumArtist);
            mHeaderTitleTV.setTranslationY(-13 * getResources().getDisplayMetrics().density);
        } else {
            mHeaderSubtitleTV.setVisibility(View.INVISIBLE);
            mHeaderTitleTV.setTranslationY(0);
        }
        mHeaderTitleTV.setText(album.getString("albums_title"));
        if (abTitle != null) {
            abTitle.setText(mAlbumTitle);
        }

        return album;
    }

    /**
     * Refills the header from the fields only, without reading the album row again. On a new
     * fragment these fields are still null at this point, so the subtitle stays hidden until
     * updateAlbumDetails runs right after.
     */
    private void updateInterface() {
        if (album != null) {
            if (mAlbumArtist != null) {
                mHeaderSubtitleTV.setVisibility(View.VISIBLE);
                mHeaderSubtitleTV.setText("by " + mAlbumArtist);
                mHeaderTitleTV.setTranslationY(-13 * getResources().getDisplayMetrics().density);
            } else {
                mHeaderSubtitleTV.setVisibility(View.INVISIBLE);
                mHeaderTitleTV.setTranslationY(0);
            }
            mHeaderTitleTV.setText(album.getString("albums_title"));
            if (abTitle != null) {
                abTitle.setText(mAlbumTitle);
            }
        }
    }

    /**
     * Idle download button: the plain download label in white, the download icon shown, and
     * progress 0.
     */
    private void reinitDownloadButton() {
        mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
        mDownloadTV.setText(getString(R.string.download));
        mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
        mDownloadIV.setVisibility(View.VISIBLE);
        mDownloadDoneIV.setVisibility(View.GONE);
        mDownloadPB.setProgress(0);
    }

    /**
     * Finished state: full progress, the downloaded label in green, and the done icon in place of
     * the download icon.
     */
    private void updateButtonForComplete() {
        mDownloadPB.setProgress(100);
        mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
        mDownloadTV.setText(getString(R.string.downloaded));
        mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        mDownloadIV.setVisibility(View.GONE);
        mDownloadDoneIV.setVisibility(View.VISIBLE);
    }

    /**
     * Queued state. If the download service is running and this playlist is first in the queue,
     * the button reads downloading now. Otherwise the waiting label is shown in the small text
     * size; that update is posted to the UI thread and checks attachment again when it runs.
     */
    private void updateButtonForFuture() {
        if (isAdded() && !isDetached()) {
            if (playlist != null && DownloadServiceHelper.isDownloadServiceRunning() &&
                    DownloadQueueManager.getIndexOfPlaylistInQueue(playlist.getString("id_playlist")) == 0) {
                mDownloadPB.setProgress(100);
                mDownloadTV.setText(getString(R.string.downloading_now));
                mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                mDownloadIV.setVisibility(View.GONE);
                mDownloadDoneIV.setVisibility(View.GONE);
            } else {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded() && !isDetached()) {
                            mDownloadIV.setVisibility(View.GONE);
                            mDownloadTV.setText(getString(R.string.downloading_future));
                            mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_small_int));

                            mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
                            mDownloadPB.setProgress(0);

                        }
                    }
                });

            }

        }
    }

    /**
     * Picks one of three button states, then enables or greys the buttons. Complete needs the
     * playlist marked downloaded and its offline song count equal to the album's song count, for
     * example 12 of 12. With 11 of 12 it falls through to the queue check, and a playlist that is
     * not queued, or a service that is not running, gives the idle state.
     */
    private void updateDownloadButton() {
        if (isAdded() && !isDetached()) {
            if ((songsIds != null) && (playlist != null) &&
                    (DatabaseHelper.isPlaylistDownloaded(playlist.getString("id_playlist")))
                    && DatabaseHelper.getOfflineSongs(playlist
                    .getString("id_playlist")) == songsIds.size()) {
                updateButtonForComplete();
            } else {
                if (playlist != null && DownloadQueueManager.contains(playlist.getString("id_playlist")) && DownloadServiceHelper.isDownloadServiceRunning()) {
                    updateButtonForFuture();
                } else {
                    reinitDownloadButton();

                }
            }
            // Before the songs arrive, Play is disabled and greyed with a multiply filter. Save
            // and Download are greyed only when the album is not already saved, so a saved
            // playlist can still be opened.
            if (songsIds == null) {
                if (!mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {
                    mSaveB.setEnabled(false);
                    mDownloadIB.setEnabled(false);
                    mSaveB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    mSaveTV.setTextColor(getResources().getColor(R.color.gray_grid_text));
                    mDownloadIB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    mDownloadTV.setTextColor(getResources().getColor(R.color.gray_grid_text));

                }
                mPlayB.setEnabled(false);
                mPlayB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

            } else {
                // Once the songs are known, every filter is cleared and all three buttons are
                // enabled. The Save label stays green when the album is saved.
                if (!mSaveTV.getText().equals(getResources().getString(R.string.saved_as_playlist))) {
                    mSaveTV.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mSaveTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                }
                mDownloadIB.setEnabled(true);
                mDownloadIB.getBackground().setColorFilter(null);
                mDownloadTV.setTextColor(getResources().getColor(R.color.white));
                mSaveB.getBackground().setColorFilter(null);
                mPlayB.getBackground().setColorFilter(null);
                mSaveB.setEnabled(true);
                mPlayB.setEnabled(true);
            }
        }

    }

    /**
     * Clears any items other pages added before inflating the album menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.album_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // If the fragment below this one is a search page, going back returns to it instead of
            // stacking a second search.
            case R.id.search_album:
                if ((getActivity().getSupportFragmentManager().findFragmentByTag("search_fragment_tag") != null) && (getActivity().getSupportFragmentManager().getFragments().size() >= 2)
                        && (getActivity().getSupportFragmentManager().getFragments().get(getActivity().getSupportFragmentManager().getFragments().size() - 2) instanceof SearchFragment)) {
                    getActivity().onBackPressed();
                } else {
                    // Otherwise search opens at most once per 500 ms, timed app-wide through
                    // TimeTracker. If the last open was at 1000 ms, a tap at 1400 ms is ignored
                    // and a tap at 1600 ms opens search.
                    if (TimeTracker.getmPreventTimer() < (System.currentTimeMillis() - 500)) {
                        TimeTracker.setmPreventTimer(System.currentTimeMillis());
                        ((MainActivity) getActivity()).switchContent(SearchFragment
                                        .newInstance("/album/"),
                                false, false, "search_fragment_tag");

                    }
                }
                break;

            case R.id.menu_album_favorite:
                // The flag is flipped locally before the sync request, so the menu title changes
                // at once. The add or remove sync follows the new value.
                mIsFavorite = !mIsFavorite;
                if (mIsFavorite) {
                    FacebookAnalyticsLogs.logAddAlbumToFavoritesEvent(mAlbumTitle, mAlbumArtist);

                    SyncServiceHelper.trySyncFavoriteAdd("album", mAlbumId);
                } else {
                    SyncServiceHelper.trySyncFavoriteRemove("album", mAlbumId);
                    FacebookAnalyticsLogs.logRemoveAlbumFromFavoritesEvent(mAlbumTitle, mAlbumArtist);
                }
                break;

            // Opens the playlist chooser with the album id, title and artist as its arguments.
            case R.id.menu_album_save_as_playlist: {
                FacebookAnalyticsLogs.logAddAlbumToPlaylistEvent(mAlbumTitle, mAlbumArtist);
                DialogFragment playlistChooser = new PlaylistChooserDialogFragment();
                Bundle arguments = new Bundle();

                arguments.putString("album_id", mAlbumId);
                arguments.putString("album_title", mAlbumTitle);
                arguments.putString("artist_name", mAlbumArtist);
                playlistChooser.setArguments(arguments);
                playlistChooser.show(getActivity().getSupportFragmentManager(), "PlaylistChooser");
                break;
            }

            case R.id.menu_album_share: {
                FacebookAnalyticsLogs.logAlbumShareEvent(mAlbumTitle, mAlbumArtist);
                ShareUtils.shareAlbum(getActivity(), mAlbumId, mAlbumTitle);
                break;
            }
        }

        // Every case breaks out to this call, so the superclass decides the result for each item.
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs only while attached. It sets the favorite item's title from mIsFavorite and hides
        // the playlist follow, unfollow and add items when they are present.
        if (isAdded() && !isDetached()) {
            MenuItem favoriteItem = menu.findItem(R.id.menu_album_favorite);
            if (favoriteItem != null) {
                favoriteItem.setTitle(getString(mIsFavorite ? R.string.rem_from_fav : R.string.add_to_fav));
            }

            MenuItem followItem = menu.findItem(R.id.menu_playlist_follow);
            MenuItem unfollowItem = menu.findItem(R.id.menu_playlist_unfollow);
            if (unfollowItem != null && followItem != null) {
                unfollowItem.setVisible(false);
                followItem.setVisible(false);
            }
            MenuItem addItem = menu.findItem(R.id.menu_add_playlist);
            if (addItem != null) {
                addItem.setVisible(false);
            }
        }

    }

    /**
     * Moves the header, background and scrolling view by scrollY, clamped to -offset, and
     * cross-fades them. The ratio min(-scrollY, offset) / offset sets the toolbar title's alpha,
     * and 1 - ratio sets the header items' alpha. With offset 400, scrollY -100 gives ratio 0.25:
     * title alpha 0.25 and header items 0.75. scrollY -600 clamps the translation to -400 and
     * gives ratio 1.
     */
    public void onScrollChanged(int scrollY) {
        if (getActivity() != null) {
            lastY = scrollY;
            mHeader.setTranslationY(Math.max(scrollY, -offset));
            mThumbBackgroundIV.setTranslationY(Math.max(scrollY, -offset));
            scrollingView.setTranslationY(Math.max(scrollY, -offset));
            float ratio = 0;
            // The ratio stays 0 at rest, for positive values, and while offset is still 0 before
            // the first layout, which also avoids dividing by zero.
            if (-scrollY > 0 && offset > 0) {
                ratio = (float) Math.min(Math.max(-scrollY, 0), offset) / offset;
            }
            if (abTitle != null) {
                abTitle.setAlpha(ratio);
            }

            mHeaderTitleTV.setAlpha(1 - ratio);
            mHeaderSubtitleTV.setAlpha(1 - ratio);
            mSaveB.setAlpha(1 - ratio);
            mThumbIV.setAlpha(1 - ratio);
            mUnavailableIV.setAlpha(1 - ratio);

        }
    }

    /**
     * Adapter over two cursors, both of which must be present before anything is listed.
     * mCellTypes maps each row to a kind and is rebuilt on every cursor change. Song rows map back
     * to cursor positions by subtracting the index of the first song row.
     */
    class AlbumAdapter extends BaseAdapter {
        /**
         * Constants that defines the type of cell.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_SONG = 1;
        private static final int TYPE_SIMILAR = 2;
        private static final int TYPE_PLACEHOLDER = 3;
        private Cursor mSongsCursor;
        private Cursor mSimilarsCursor;
        private LayoutInflater mInflater;
        /**
         * Array that stores the type of each cell, calculated when the cursors are updated.
         */
        private ArrayList<Integer> mCellTypes = new ArrayList<Integer>(12);
        /**
         * Constants that defines the corresponding type of header.
         */
        private static final int TYPE_HEADER_SONGS = 0;
        /**
         * Header kinds are stored in mCellTypes as 0 and -1. getItemViewType turns both into
         * TYPE_HEADER, and getView passes the stored value on to pick the title.
         */
        private static final int TYPE_HEADER_SIMILAR = -1;
        /**
         * A single popup shared by all song rows and similar cards; each click passes that row's
         * own data.
         */
        private PopupMenuWindow mPopupMenu;

        /**
         * Public constructor.
         */
        public AlbumAdapter() {
            mInflater = LayoutInflater.from(Utils.getContext());
            mPopupMenu = new PopupMenuWindow(getActivity());
        }

        public Cursor getSongsCursor() {
            return mSongsCursor;
        }

        /**
         * Method used to update the inner cursor and notify the change.
         *
         * @param data New cursor data.
         */
        public void updateSongsCursor(Cursor data) {
            // A null cursor is ignored. A different previous cursor that is still open is closed
            // before being replaced. The row types are then rebuilt, but only once both cursors
            // are present.
            if (data != null) {
                synchronized (this) {
                    if (mSongsCursor != null && mSongsCursor != data && !mSongsCursor.isClosed()) {
                        mSongsCursor.close();
                    }
                    mSongsCursor = data;
                    validateCursorsAndUpdate();
                }
            }
        }

        /**
         * Method used to update the inner cursor and notify the change.
         *
         * @param data New cursor data.
         */
        public void updateSimilarCursor(Cursor data) {
            if (data != null) {
                synchronized (this) {
                    if (mSimilarsCursor != null && mSimilarsCursor != data && !mSimilarsCursor.isClosed()) {
                        mSimilarsCursor.close();
                    }
                    mSimilarsCursor = data;
                    validateCursorsAndUpdate();
                }
            }
        }

        /**
         * Method that specifies if the datasource is ready.
         *
         * @return True is the datasource is ready and initialized, false otherwise.
         */
        public boolean isDataSourceComplete() {
            // True when both cursors are present and at least one of them has rows.
            return isDataSourceAvailable() && (mSongsCursor.getCount() > 0 || mSimilarsCursor.getCount() > 0);
        }

        /**
         * Method that specifies if the datasource is available.
         *
         * @return True is the datasource is available, no matter if is empty or not.
         */
        public boolean isDataSourceAvailable() {
            return mSongsCursor != null && mSimilarsCursor != null;
        }

        /**
         * Helper method that validates the cursors and updates the UI. For updating the cursor adapter, we need to make sure that all cursors have been loaded.
         */
        private void validateCursorsAndUpdate() {
            if (isDataSourceAvailable()) {
                buildTypeArrayAndUpdate();
            }
        }

        /**
         * Helper method that builds the types array. The method uses the cursors to build the content of the array and updates the ui when finished.
         */
        private void buildTypeArrayAndUpdate() {
            // Example: 3 songs and some similars give the spacer, the songs header, 3 song rows,
            // the similar header and one similar row, 7 rows in total. With both cursors empty,
            // only the spacer row remains. Similar albums always take a single grid row.
            mCellTypes.clear();
            /* Add the place holder. */
            mCellTypes.add(TYPE_PLACEHOLDER);

            /* Add the songs. */
            if (mSongsCursor.getCount() > 0) {
                /* First add the header. */
                mCellTypes.add(TYPE_HEADER_SONGS);
                /* Add one cell for each song. */
                for (int i = 0; i < mSongsCursor.getCount(); i++) {
                    mCellTypes.add(TYPE_SONG);
                }

            }
            /* Add the similars. */
            if (mSimilarsCursor.getCount() > 0) {
                /* First add the header. */
                mCellTypes.add(TYPE_HEADER_SIMILAR);
                mCellTypes.add(TYPE_SIMILAR);
            }
            /* We completely changed the data. */
            notifyDataSetChanged();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemViewType(int)
         */
        @Override
        public int getItemViewType(int position) {
            // Values above 0 pass through; 0 and -1 both become TYPE_HEADER, so both headers
            // recycle views of one type.
            return mCellTypes.get(position) > TYPE_HEADER ? mCellTypes.get(position) : TYPE_HEADER;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getViewTypeCount()
         */
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mCellTypes.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -2, and getItem gives null. Rows take their data from
            // the cursors instead.
            return -2L;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.BaseAdapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(int position) {
            // No row is selectable through the list itself. Clicks reach the listeners set on the
            // cell views and overflow buttons.
            return false;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    convertView = configureHeaderCell(convertView, parent, mCellTypes.get(position));
                    break;
                case TYPE_SONG:
                    // The song index is the row position minus the first song row. With the spacer
                    // at 0 and the songs header at 1, row 5 is song 3.
                    convertView = configureSongCell(convertView, parent, position - mCellTypes.indexOf(TYPE_SONG));
                    break;
                case TYPE_SIMILAR:
                    convertView = configureMultiCell(convertView, parent, mSimilarsCursor);
                    break;

                case TYPE_PLACEHOLDER:
                    convertView = configurePlaceholderView(convertView);
                    break;

                default:
                    break;
            }
            return convertView;
        }

        /**
         * Helper method that configures the placeholder cell for the header.
         */
        private View configurePlaceholderView(View cell) {
            // Empty spacer as tall as the header area, header height plus two status bar heights,
            // so the first real row starts below the overlaid header. Its size is set only when
            // the view is created, not when it is recycled.
            if (cell == null) {
                cell = new View(getActivity());
                cell.setLayoutParams(new AbsListView.LayoutParams(mHeader.getWidth(), mHeader.getHeight() + getStatusBarHeight() * 2));
            }
            return cell;
        }

        /**
         * Helper method that configures the song item view for this cell.
         *
         * @param cell     Cell view to be configured.
         * @param parent   Parent view group needed to inflate this cell.
         * @param position Position of this cell to get the position of the song in the playlist clicked.
         */
        private View configureSongCell(View cell, ViewGroup parent, int position) {
            /* Try extracting the view holder, if null we re create it. */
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
                // The listener kept in the holder is created once per view and given the current
                // position on each bind, because recycled cells show different songs.
                holder.clickListener = new SongClickListener(position);
                holder.unavailableIV = (ImageView) cell.findViewById(R.id.song_iv_unavailable);
                holder.progressBar = (ProgressBar) cell.findViewById(R.id.horizontal_progressbar);
                UIUtils.setRobotoMediumTypeface(holder.titleTV);
                UIUtils.setRobotoRegularTypeface(holder.subtitleTV);
                cell.setTag(holder);

                /* Also set the click listener on the entire cell. */
                cell.setOnClickListener(holder.clickListener);
            } else {
                holder = (SongViewHolder) cell.getTag();
            }
            // Rows are read under the cursor's lock and only after checking that it is still open.
            // A closed cursor leaves a recycled cell showing its old content.
            synchronized (mSongsCursor) {
                if (mSongsCursor != null && !mSongsCursor.isClosed()) {
                /* Move the cursor to the position and update the views. */
                    mSongsCursor.moveToPosition(position);

                    // Columns are read by index from the songs projection. As their uses below
                    // show, 1 is the song id, 2 the title, 3 the cover URL, 4 the duration in
                    // seconds, 7 the offline path and 16 the artist name.
                    String offlinePath = mSongsCursor.getString(7);
                    ImageUtils.loadPicasso(holder.thumbNIV, mSongsCursor.getString(3),
                            R.drawable.blank_song, (int) Utils.getResources().getDimension(R.dimen.item_details_cover_size));

                    holder.titleTV.setText(mSongsCursor.getString(2));
                    holder.subtitleTV.setText(mSongsCursor.getString(16));
                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ALBUM, mAlbumId, position);
                    // A row counts as playing when its song id is the current track and either the
                    // current play descriptor is this album at this position or
                    // UserUtils.isLokal() is true. While playing, the indicator replaces the
                    // thumbnail; while paused, both are shown, and the title is bold in either
                    // case. Every other row gets the plain look back, which matters for recycled
                    // views.
                    if (Quicklist.getInstance().getCurrentTrack() != null && Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1))) {
                        if (songPlayDescriptor != null && (Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor) || UserUtils.isLokal())) {
                            if (Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1))) {
                                if (PlayerController.getInstance().isPlaying()) {
                                    holder.playIndicator.setVisibility(View.VISIBLE);
                                    holder.thumbNIV.setVisibility(View.GONE);
                                } else {
                                    holder.playIndicator.setVisibility(View.VISIBLE);
                                    holder.thumbNIV.setVisibility(View.VISIBLE);
                                }
                                holder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);

                            }
                        } else {
                            holder.playIndicator.setVisibility(View.GONE);
                            holder.thumbNIV.setVisibility(View.VISIBLE);
                            holder.titleTV.setTypeface(Typeface.DEFAULT);

                        }

                    } else {
                        holder.playIndicator.setVisibility(View.GONE);
                        holder.thumbNIV.setVisibility(View.VISIBLE);
                        holder.titleTV.setTypeface(Typeface.DEFAULT);
                    }
                    if (holder.durationTV != null) {
                        holder.durationTV.setText(UIUtils.formatSecondsToDuration(mSongsCursor.getInt(4)));
                    }
                    holder.clickListener.updatePosition(position);
                    boolean songNotOffline = true;
                    // A song counts as offline only when the path is set, not empty, and the file
                    // exists.
                    if (offlinePath == null || offlinePath.equals("") || !new File(offlinePath).exists()) {
                        songNotOffline = true;
                    } else {
                        songNotOffline = false;
                    }

                    final String songId = mSongsCursor.getString(1);
                    final String songTitle = mSongsCursor.getString(2);
                    final String artistTitle = mSongsCursor.getString(16);
                    final String albumId = mSongsCursor.getString(18);
                    final String artistId = mSongsCursor.getString(17);
                    final boolean isFavorite;
                    if (mSongsCursor.getInt(12) != 0) {
                        isFavorite = true;
                    } else {
                        isFavorite = false;
                    }
                    final boolean enabled;
                    // Only the enabled column is looked up by name. A value of 1 means available;
                    // any other value dims the row to 0.25 or 0.13 alpha, shows the unavailable
                    // mark and disables the download control.
                    if (mSongsCursor.getInt(mSongsCursor.getColumnIndex("enabled")) == 1) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }

                    if (enabled) {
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
                    // Describes the song for the download UI and the popup. The stream URL gets a
                    // .hi suffix, and the file name is the title, a dash, then the artist.
                    final DownloadInfo info = new DownloadInfo();
                    info.songId = songId;
                    info.url = mSongsCursor.getString(5) + ".hi";
                    info.filename = songTitle + " - " + artistTitle;
                    info.coverUrl = mSongsCursor.getString(3);
                    info.entityFrom = TagFromEnum.FROM_ALBUM;
                    info.entityId = mAlbumId;
                    info.isSongBySong = true;
                    info.offlinePath = mSongsCursor.getString(7);
                    DownloadUtils.updateDownloadUi(songNotOffline, holder.downloadContainer, info, holder.downloadMarkIV, holder.downloadProgressIV, holder.downloadWaitingIV,
                            holder.progressBar);
                    if (mAlbumTitle != null) {
                        // Popup location for tracking, lower-cased with spaces turned into
                        // hyphens, so Blue Night gives /album/blue-night.
                        mPopupMenu.setLocation("/album/" + mAlbumTitle.toLowerCase().replace(" ", "-"));
                    }
                    // Final copies, so the click listener keeps this row's values rather than
                    // those of later rebinds. The negated favorite flag and the enabled flag go to
                    // the popup.
                    final boolean z = isFavorite;
                    final boolean z1 = enabled;
                    holder.overflowIB.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPopupMenu.showSong(view, songId, songTitle, artistTitle, albumId, artistId, null, 0, (!z), true, true, false, info, z1);
                        }
                    });
                }
                return cell;
            }
        }

        /**
         * Helper method that configures the header view for this cell.
         *
         * @param cell       Cell view to be configured.
         * @param parent     Parent view group needed to inflate this cell.
         * @param headerType Type of header shown in this cell.
         */
        private View configureHeaderCell(View cell, ViewGroup parent, int headerType) {
            /* Try extracting the view holder, if null we re create it. */
            HeaderViewHolder holder;
            // Section header row. Its title comes from the stored header kind, and its action
            // button is always hidden on this page.
            if (cell == null) {
                cell = mInflater.inflate(R.layout.item_list_header, parent, false);

                holder = new HeaderViewHolder();
                holder.titleTV = (TextView) cell.findViewById(R.id.ilh_title_tv);
                holder.actionB = (Button) cell.findViewById(R.id.ilh_action_b);
                cell.setTag(holder);
            } else {
                holder = (HeaderViewHolder) cell.getTag();
            }

            /* Update the fields. */
            String title = "";
            switch (headerType) {
                case TYPE_HEADER_SONGS:
                    title = getString(R.string.section_songs);
                    break;
                case TYPE_HEADER_SIMILAR:
                    title = getString(R.string.section_similar_albums);
                    break;
            }
            holder.titleTV.setText(title);
            holder.actionB.setVisibility(View.GONE);
            return cell;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.BaseAdapter#notifyDataSetChanged()
         */
        @Override
        public void notifyDataSetChanged() {
            // Rewinds both open cursors before every redraw. Song rows move the cursor themselves,
            // and SongClickListener moves back to its own row after calling this.
            if (mSongsCursor != null && !mSongsCursor.isClosed()) {
                mSongsCursor.moveToFirst();
            }
            if (mSimilarsCursor != null && !mSimilarsCursor.isClosed()) {
                mSimilarsCursor.moveToFirst();
            }

            super.notifyDataSetChanged();
        }

        /**
         * Helper method that configures the multi items view for this cell.
         *
         * @param cell   Cell view to be configured.
         * @param parent Parent view group needed to inflate this cell.
         * @param cursor Data source for this cell.
         */
        private View configureMultiCell(View cell, ViewGroup parent, final Cursor cursor) {
            // Fills one row of similar album cards. The card count comes from a resource; the
            // layout holds four containers, or six when the count is above 4. The view is rebuilt
            // when none is recycled or after a tablet configuration change. Cards beyond the rows
            // returned are made invisible and keep their space: with 4 cards and 2 albums, cards 0
            // and 1 are filled and cards 2 and 3 are hidden.
            int start = 0;
            final int CELL_NUMBER = getResources().getInteger(R.integer.grid_artist_similars_columns);
            AlbumsViewHolder holder;
            if (cell == null || configurationChanged) {
                cell = mInflater.inflate(R.layout.item_list_similar, parent, false);
                holder = new AlbumsViewHolder();
                holder.containers = new ArrayList<View>(CELL_NUMBER);
                holder.overflowIBs = new ArrayList<ImageButton>(CELL_NUMBER);
                holder.titleTVs = new ArrayList<TextView>(CELL_NUMBER);
                holder.thumbNIVs = new ArrayList<SquareImageViewPicasso>(CELL_NUMBER);
                holder.unavailableIVs = new ArrayList<ImageView>(CELL_NUMBER);
                holder.listeners = new ArrayList<AlbumClickListener>(CELL_NUMBER);
                /* Create the new containers. */
                holder.containers.add(cell.findViewById(R.id.ils_card1_container));
                holder.containers.add(cell.findViewById(R.id.ils_card2_container));
                holder.containers.add(cell.findViewById(R.id.ils_card3_container));
                holder.containers.add(cell.findViewById(R.id.ils_card4_container));
                if (CELL_NUMBER > 4) {
                    holder.containers.add(cell.findViewById(R.id.ils_card5_container));
                    holder.containers.add(cell.findViewById(R.id.ils_card6_container));
                }
                for (int i = 0; i < CELL_NUMBER; i++) {
                    holder.unavailableIVs.add((ImageView) holder.containers.get(i).findViewById(R.id.iaa_iv_premium));
                    holder.overflowIBs.add((ImageButton) holder.containers.get(i).findViewById(R.id.iaa_overflow_ib));
                    holder.titleTVs.add((TextView) holder.containers.get(i).findViewById(R.id.iaa_title_tv));
                    holder.thumbNIVs.add((SquareImageViewPicasso) holder.containers.get(i).findViewById(R.id.iaa_thumb_iv));
                    holder.listeners.add(new AlbumClickListener(null));
                    /* Also set the click listeners. */
                    holder.containers.get(i).setOnClickListener(holder.listeners.get(i));
                }
                cell.setTag(holder);
                configurationChanged = false;

            } else {
                holder = (AlbumsViewHolder) cell.getTag();
            }
            if (cursor.getCount() > 0) {

                // limit is at most the card count; the similar query also caps its rows at the
                // same resource value.
                final int limit = Math.min(CELL_NUMBER, cursor.getCount());
                synchronized (this) {
                    for (int index = start; index < limit; index++) {
                        cursor.moveToPosition(index);

                        ImageUtils.loadPicasso(holder.thumbNIVs.get(index), cursor.getString(3), R.drawable.blank_album, (int) Utils
                                .getResources().getDimension(R.dimen.item_artist_album_cover_size));
                        holder.titleTVs.get(index).setText(cursor.getString(2));
                        // Similar cursor columns: 1 is the album id, 2 the title, 3 the cover URL,
                        // 5 the artist id and 6 the favorite flag, where only 1 counts as
                        // favorite.
                        holder.listeners.get(index).updateAlbumId(cursor.getString(1));
                        // Each card's menu keeps its own album, read while the cursor is on its row.
                        final String albumId = cursor.getString(1),
                                title = cursor.getString(2),
                                artistId = cursor.getString(5);
                        final boolean isFavorite;
                        if (cursor.getInt(6) == 1) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }
                        holder.overflowIBs.get(index).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPopupMenu.showAlbum(view, albumId, artistId, !isFavorite, false, title);
                            }
                        });
                        holder.containers.get(index).setVisibility(View.VISIBLE);
                    }
                }
                /* Now iterate through the remaining containers and set them invisible. */
                for (int i = limit; i < CELL_NUMBER; i++) {
                    holder.containers.get(i).setVisibility(View.INVISIBLE);
                }
            }
            return cell;
        }

        /**
         * Listener used for the song clicks.
         */
        class SongClickListener implements OnClickListener {
            private int mPosition;

            public SongClickListener(int position) {
                mPosition = position;
            }

            /**
             * Plays the whole album starting at the clicked song. The track id at the stored
             * position is turned back into a position through MusicUtils, giving the descriptor
             * that configureSongCell compares against to light the play indicator.
             */
            @Override
            public void onClick(View view) {
                if (mSongsCursor != null) {
                    String trackId = MusicUtils.getSongId(mSongsCursor, mPosition);
                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ALBUM, mAlbumId, MusicUtils.getPosition(mSongsCursor, trackId));
                    PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                    mAdapter.notifyDataSetChanged();

                    // notifyDataSetChanged rewound the cursor to the first row, so it is moved
                    // back to the clicked row before reading the title, artist, album id and
                    // duration for the play event.
                    mSongsCursor.moveToPosition(mPosition);

                    SongMin songMin = new SongMin();
                    songMin.setTitle(mSongsCursor.getString(2));
                    songMin.setArtistTitle(mSongsCursor.getString(16));
                    songMin.setAlbumId(mSongsCursor.getString(18));
                    songMin.setDuration(mSongsCursor.getInt(4));
                    JSONObject album = DatabaseHelper.getAlbumById(songMin.getAlbumId());
                    // The play event is logged only when the song's album is in the database and
                    // the page title is known.
                    if (album != null && mAlbumTitle != null)
                    FacebookAnalyticsLogs.logSongPlayEvent(songMin.getTitle(), album.getString("albums_title"), songMin
                                    .getArtistTitle(), "", String.valueOf(songMin.getDuration()), "/playlist/" + mAlbumTitle.toLowerCase().replace
                            (" ", "-")
                    );

                }
            }

            /**
             * Called on every bind, because a recycled cell keeps its listener.
             */
            public void updatePosition(int postion) {
                this.mPosition = postion;
            }
        }

        /**
         * Header view holder used to keep a reference to the header views when recycling.
         */
        class HeaderViewHolder {
            TextView titleTV;
            Button actionB;
        }

        /**
         * Song view holder used to keep a reference to the song views when recycling.
         */
        class SongViewHolder {
            SongClickListener clickListener;
            SquareImageViewPicasso thumbNIV;
            TextView titleTV;
            TextView subtitleTV;
            TextView durationTV;
            ImageButton overflowIB;
            ImageView favorite;
            FrameLayout downloadContainer;
            ProgressBar progressBar;
            ImageView downloadWaitingIV;
            ImageView downloadMarkIV;
            ImageView downloadProgressIV;
            ImageView playIndicator;
            ImageView unavailableIV;
        }

        /**
         * Parallel lists indexed by card: the container, title, cover, overflow button,
         * unavailable mark and click listener of one card share an index.
         */
        class AlbumsViewHolder {
            ArrayList<View> containers;
            ArrayList<TextView> titleTVs;
            ArrayList<SquareImageViewPicasso> thumbNIVs;
            ArrayList<ImageButton> overflowIBs;
            ArrayList<ImageView> unavailableIVs;
            ArrayList<AlbumFragment.AlbumAdapter.AlbumClickListener> listeners;
        }

        /**
         * Listener used for the album clicks.
         */
        class AlbumClickListener implements OnClickListener {
            private String mAlbumId;

            public AlbumClickListener(String albumId) {
                mAlbumId = albumId;
            }

            /**
             * Opens the album given at the last bind. A card that has never been bound has a null
             * id and ignores the click.
             */
            @Override
            public void onClick(View view) {

                if ((getActivity() != null) && (mAlbumId != null)) {
                    NavigationUtils.goToAlbumPage(getActivity(), mAlbumId, true);
                }
            }

            public void updateAlbumId(String albumId) {
                mAlbumId = albumId;
            }
        }

    }

    /**
     * The songs loader selects this album's rows from the song join, ordered by track number. The
     * similars loader selects albums linked to this one, ordered by id and limited to the card
     * count, so a 4-column grid gets at most 4 rows. Each loader's flag is raised here and cleared
     * when its result arrives; unknown ids give null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_SONGS:
                songsLoaderCreated = true;
                return new CursorLoader(getActivity(), PelletixContract.Albums.buildWithSongUri(), QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE, "album_songs.id_album= ?", new String[]{mAlbumId},
                        "album_songs.album_songs_track ASC");

            case LOADER_SIMILARS:
                similarLoaderCreated = true;
                return new CursorLoader(getActivity(), PelletixContract.Albums.buildWithSimilarUri(), QueryAlbums.PROJECTION, "similar_albums.id_album= ?", new String[]{mAlbumId},
                        "albums._id ASC LIMIT " + getResources().getInteger(R.integer.grid_artist_similars_columns));

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor is ignored. Each result first retries the cover if it is not shown yet,
        // and the preloader is hidden by whichever query first returns rows.
        if (!data.isClosed()) {
            if (!coverUpdated) {
                updateCover();
            }
            if (data.getCount() > 0) {
                mPreloaderPB.setVisibility(View.GONE);
            }
            switch (loader.getId()) {
                case LOADER_SONGS:
                    songsLoaderCreated = false;
                    // Rebuilds the id list from column 1 on every load. The loop leaves the cursor
                    // on the last row, and the adapter's notifyDataSetChanged rewinds it.
                    songsIds = new ArrayList<String>();
                    for (int i = 0; i < data.getCount(); i++) {
                        data.moveToPosition(i);
                        String songId = data.getString(1);
                        songsIds.add(songId);
                    }
                    if (songsIds.size() != 0) {
                        if (cachedSongs == null) {
                            cachedSongs = songsIds;
                            ManifestCacheManager.getInstance().pushSongIds(cachedSongs);

                        }

                    }
                    mAdapter.updateSongsCursor(data);
                    // The download button is updated after songsIds is set, because both its
                    // complete check and its enabled state depend on the song list.
                    updateDownloadButton();

                    // Autoplay runs on the first songs result, and only when the arguments ask for
                    // it; firstTimePlay stops later reloads from restarting playback.
                    if (firstTimePlay && getArguments() != null && getArguments().getBoolean(ALBUM_PLAY)) {
                        playAction();
                        firstTimePlay = false;

                    }
                    break;
                case LOADER_SIMILARS:
                    similarLoaderCreated = false;
                    mAdapter.updateSimilarCursor(data);
                    break;
            }
        }
    }

    /**
     * Listens for the album-get sync identified by getMethod. A start shows the activity's
     * progress indicator. An end and an info message both reload the album row, restart both
     * loaders, force a new cover load and refill the header.
     */
    private class AlbumLoadingReceiver extends LoadingReceiver {
        /*
         * (non-Javadoc)
         * @see ro.pelletix.music.sync.LoadingReceiver#onLoadStarted()
         */
        @Override
        public void onLoadStarted() {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        /*
         * (non-Javadoc)
         * @see ro.pelletix.music.sync.LoadingReceiver#onLoadEnded()
         */
        @Override
        public void onLoadEnded() {
            onFinish();
        }

        /*
         * (non-Javadoc)
         * @see ro.pelletix.music.sync.LoadingReceiver#onInfo(java.lang.String)
         */
        @Override
        public void onInfo(String api) {
            onFinish();
        }

        private void onFinish() {
            if (getActivity() != null) {
                album = DatabaseHelper.getAlbumById(mAlbumId);
                getLoaderManager().restartLoader(LOADER_SONGS, null, AlbumFragment.this);
                getLoaderManager().restartLoader(LOADER_SIMILARS, null, AlbumFragment.this);
                // Clearing coverUpdated lets updateCover load the cover again from the new record.
                coverUpdated = false;
                updateCover();
                updateAlbumDetails();
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        }

        /*
         * (non-Javadoc)
         * @see ro.pelletix.music.sync.LoadingReceiver#getMethod()
         */
        @Override
        public String getMethod() {
            return ApiMethod.ALBUM_GET_ALBUM.getDescription();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing to do
    }

    /**
     * A plan change requests the album again, from the UI thread.
     */
    @Subscribe
    public void onPlanChanged(PlanChangedEvent event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SyncServiceHelper.trySyncAlbumGet(mAlbumId, "");
            }
        });
    }

    /**
     * Sets the toolbar up for this page: hides the favorites spinner, clears the title and
     * subtitle, hides the drawer indicator and applies the overlay toolbar again.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onABTitleUpdate() {
        if (getActivity() != null) {
            Spinner spinner = (Spinner) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.favorite_spinner);
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
                ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
                ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(null);

            }
            enableMaterialDesign();
        }
    }

    /**
     * Only records the back-stack flag that isRestoredFromBackstack reports, and returns false.
     */
    @Override
    public boolean onBackPressed() {
        isRestoredFromBackStack = true;
        return false;
    }

    @Override
    public boolean isRestoredFromBackstack() {
        return isRestoredFromBackStack;
    }

    /**
     * On tablets, a configuration change marks the similar row for re-inflation and redraws the
     * list, so the card count is read from resources again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Utils.isTablet(getContext())) {
            if (mAdapter != null) {
                configurationChanged = true;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getToBeSavedFragment() {
        return null;


    }

    /**
     * A refresh request is answered with a new album sync, whose result comes back through
     * AlbumLoadingReceiver.
     */
    @Override
    public void onRefresh() {
        SyncServiceHelper.trySyncAlbumGet(mAlbumId, "");
    }
}
