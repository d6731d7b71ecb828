/*
 * Shows one playlist's songs in a drag-sortable list under a collapsing header that holds the
 * cover, title, follower and song counts, and play, follow and download buttons. A CursorLoader
 * reads the songs from the local database. onLoadFinished keeps an unfiltered copy in songsCursor
 * and gives PlaylistAdapter a copy trimmed by the text filter and by offline mode; the adapter
 * maps list rows to cursor rows through mListMapping, after one leading placeholder row. Bus
 * events, the broadcast receivers registered in onResume and unregistered in onPause, and
 * SyncServiceHelper results refresh the page, mostly by restarting the loader.
 * updateDownloadButton derives the download state from the download queue and the offline song
 * count, and that state picks the download button's label and click handler; a drag-and-drop
 * reorder writes a fractional position to the database and schedules a save through mHandler.
 */
package ro.pelletix.music.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.RenderScript;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DragSortListener;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BatchChangedEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.EditablePlaylistChangedEvent;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.OverrideEvent;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.busevents.PlaylistGetEvent;
import ro.pelletix.music.busevents.PlaylistSongModifiedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.interfaces.OnBackListenerInterface;
import ro.pelletix.music.io.QueryPlaylistSongs;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.Hint;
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
import ro.pelletix.music.sync.SyncService;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.download.extra.DeleteOfflineTask;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.INetworkConnectivityChange;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.NetworkStateReceiver;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.sync.requests.HintsSetActionRequest;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SortAndFilterController;
import ro.pelletix.music.ui.widgets.SortAndFilterController.SortOrder;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.OfflineModeReceiver;
import ro.pelletix.music.util.ShareUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.ManifestCacheManager;
import ro.pelletix.music.util.cache.RequestManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Fragment for one playlist's detail page. It is its own loader callback for the song query, and
 * it receives refresh, network, action-bar title and back-press callbacks through the listed
 * interfaces. Nearly every method touches views found in onViewCreated, so most of them check
 * isAdded, isDetached or getActivity before they use those views.
 */
public class PlaylistFragment extends LazyFragment
    implements
	    LoaderManager.LoaderCallbacks<Cursor>
	    , IRefreshable
	    , INetworkConnectivityChange
	    , ABTitleUpdateInterface, OnBackListenerInterface {
	/**
	 * The flag is assigned only at its declaration, so this returns false.
	 */
	@Override
	public boolean isRestoredFromBackstack() {
		return isRestoredFromBackStack;
	}

	/**
	 * Argument keys read in onCreate. PLAYLIST_ID is required: without it onCreate calls
	 * onBackPressed. PLAYLIST_NAMES holds the user's current playlist names, used to refuse a
	 * duplicate name when renaming.
	 */
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String PLAYLIST_FROM = "playlist_from";
	public static final String PLAYLIST_NAMES = "playlist_names";

	/**
	 * PLAYLIST_PLAY starts playback once, on the first load that has songs. PLAYLIST_DOWNLOAD
	 * starts a download when onOverrideEvent moves the page to a new playlist id.
	 */
	public static final String PLAYLIST_PLAY = "playlist_play";
	public static final String PLAYLIST_DOWNLOAD = "playlist_download";

	/**
	 * onCreate reads the album key first, so when both keys are present the album name wins. The
	 * stored name appears in the "created from" crouton.
	 */
	public static final String PLAYLIST_FROM_ALBUM = "playlist_from_album";
	public static final String PLAYLIST_FROM_ARTIST = "playlist_from_artist";
	/**
	 * The only loader id; every reload goes through restartLoader with it.
	 */
	private static final int LOADER_SONGS = 0;

	/**
	 * Milliseconds before a hint shown by showHint closes itself: 30000 ms is 30 seconds.
	 */
	private static final int HINT_CLOSE_DELAY = 30000;
	SquareImageViewPicasso mThumbIV;
	ImageView mThumbBackgroundIV;
	/**
	 * The playlist's id can change after creation: onOverrideEvent adopts a new id, and the "top"
	 * special playlist takes the id of its saved dated copy.
	 */
	String mPlaylistId;

	private PlaylistAdapter mAdapter;
	private DragSortListView mListView;
	private View mSortFilterView;

	/**
	 * Makes sure the "top" playlist is saved as a dated copy at most once per fragment instance.
	 */
	private boolean specialStarted = false;
	/**
	 * Set by filterSongs whenever the filter text is not empty; manual sorting stays off while it
	 * is true.
	 */
	private boolean isFiltered = false;
	private boolean firstTimePlay = true;

	/**
	 * Changed only through setPlaylistFollowedUI, which skips the update while the fragment is
	 * hidden or detached.
	 */
	boolean isPlaylistFollowed;
	/**
	 * Parent view for croutons, looked up in enableMaterialDesign; it stays null until that has
	 * run.
	 */
	ViewGroup croutonView;
	private View mHeader;
	View mHintContainer;
	ImageView mHintStaticImageIV;
	TextView mHintTitleTV;
	TextView mHintSubtitleTV;
	Button mHintActionBtn;
	ImageButton mHintCloseIB;
	private TextView mHeaderTitleTV;
	private TextView mHeaderSubtitleTV;
	private ImageView mUnavailableIV;
	private RelativeLayout mPlayIB;
	private RelativeLayout mFollowIB;
	private RelativeLayout mDownloadIB;
	private View scrollingView;
    private TextView abTitle;

	private TextView mFollowTV;
	private TextView mEmptyImg;
	private ProgressBar mDownloadPB;
	private ImageView mDownloadIV;
	private ImageView mDownloadDoneIV;
	private TextView mDownloadTV;

	private ProgressBar mPreloaderPB;

	private CustomController mListController;
	/**
	 * Not null while a save is queued on mHandler; the runnable clears it when it runs, and
	 * onPause posts a queued save at once.
	 */
	private Runnable mSavePlaylistRunnable;

	/**
	 * Every loaded row that passes the empty filter (in offline mode, only rows with a file on
	 * disk). Playback order and text filtering both start from this cursor, not from the adapter's
	 * filtered one.
	 */
	private Cursor songsCursor;
	/**
	 * One of the DOWNLOAD_* values declared near updateDownloadButton.
	 */
	private int mDownloadState;
	/**
	 * mUncachedManifests is filled once with every song id on the first load that has songs.
	 * getView moves each id it draws into mPendingCacheManifest and pushes it to
	 * ManifestCacheManager, so an id is pushed at most once per fragment instance.
	 */
	private List<String> mPendingCacheManifest;
	private List<String> mUncachedManifests;
	private OfflineReceiver mOfflineReceiver;

	/**
	 * The playlist row from DatabaseHelper as JSON; it is null until the database holds the
	 * playlist, and syncPlaylist is then asked to fetch it.
	 */
	private JSONObject playlist;
	private BroadcastReceiver mRefreshReceiver;
	private NetworkStateReceiver mNetworkReceiver;
	private Handler mHandler;

	private boolean mPlaylistMine;

	private int mPlaylistSongsCount;
	private int mPlaylistFollowersCount;
	private boolean mViewIsDragged;
	private String[] mCurrentPlaylistNames;
	private ProgressBar progressBarSync;
	private int mOfflineSongsCount;
	/**
	 * Set once showHint runs, so updatePlaylistDetails will not schedule the download hint a
	 * second time.
	 */
	private boolean alreadyShown = false;
	private boolean wasAlreadySaved = true;
	private AlertDialog mAlertDialog;
	private String mPlaylistTitle;
	private boolean mPlaylistEditable;
	private boolean shouldStartDownload;
	private String mPlaylistMB;
	private boolean isDragging;
	private String type;
	private String mPlaylistDescription;
	private String fromAlbumOrArtist;
	private String albumArtistName;
    private View rootView;
    /**
     * Song ids (column 1) of the last raw loader result, in query order; null before the first
     * load. The play and download buttons stay disabled while it is null or empty.
     */
    private List<String> songsIds;
	/**
	 * Used for blurring the cover; stays null when RenderScript cannot be created, and then
	 * updateCover blurs without it.
	 */
	RenderScript rs;
	/**
	 * Set only after a cover bitmap was fetched and processed, so a failed fetch lets the next
	 * load try again.
	 */
	boolean coverUpdated = false;
	private final PlaylistThumbHandler mThumbHandler = new PlaylistThumbHandler(this);

	/**
	 * Puts back the normal action bar and content padding before the page goes away; returns false
	 * in every case.
	 */
	@Override
	public boolean onBackPressed() {
		disableMaterialDesign();
		return false;
	}

	public enum DownloadState {
		DOWNLOAD_STATE, DOWNLOAD_PROGRESS, DOWNLOAD_DONE
	}

	/**
	 * The download button's handler in the idle state, set by reinitDownloadButton.
	 */
	private View.OnClickListener mDownloadCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			FacebookAnalyticsLogs.logPlaylistDownloadEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf(mPlaylistFollowersCount));

			startDownload();
		}
	};
	/**
	 * Follows at once. Unfollowing first checks the offline songs: a song also downloaded through
	 * another playlist has more than one playlist id and sets isSongInOtherPlaylist, any other
	 * offline song sets isSongToBeDeleted. The confirmation dialog appears only when at least one
	 * song would lose its only download. Example: song A kept by two playlists and song B only by
	 * this one, so B forces the dialog; with only A, the playlist is unfollowed directly.
	 */
	private View.OnClickListener mFollowCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (!isPlaylistFollowed) {
				FacebookAnalyticsLogs.logPlaylistFollowEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf(mPlaylistFollowersCount));
				KissMetricsHelper.markPlaylistFollowed(mPlaylistId, mPlaylistTitle);
			}
			if (!isPlaylistFollowed) {
				followPlaylist();

			} else {
				boolean isSongInOtherPlaylist = false;
				boolean isSongToBeDeleted = false;
				String[] songsIds = DatabaseHelper.getPlaylistOfflineSongIds(mPlaylistId);
				if (songsIds != null && songsIds.length > 0) {
					for (String songId : songsIds) {
						if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
								&& DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length > 1) {
							isSongInOtherPlaylist = true;
						} else {
							isSongToBeDeleted = true;
						}
					}
				}
				if (songsIds != null && songsIds.length > 0 && isSongToBeDeleted) {
					showConfirmUnfollowDialog(isSongInOtherPlaylist);
				} else {
					followPlaylist();
				}
			}
		}
	};
	/**
	 * Follower count kept locally so the subtitle can change on follow or unfollow without a
	 * reload; updatePlaylistDetails resets it from the playlist row.
	 */
	int countFollowers = 0;
	/**
	 * Makes the "created from" message show once per fragment instance, on the first
	 * enableMaterialDesign.
	 */
	boolean messageWasShown = false;
	private boolean isRestoredFromBackStack = false;
	/**
	 * Handler for the download button while this playlist downloads or waits in the queue.
	 */
	private View.OnClickListener mCancelDownloadCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showStopDownloadActions();
		}
	};

	/**
	 * Toggles the follow state in the UI first, then acts on it. The "top" playlist is not
	 * followed on the server; it is saved as a dated copy, and the page switches to that copy.
	 * Other playlists run PlaylistFollowListener on the thread pool and update the follower count
	 * in the subtitle.
	 */
	private void followPlaylist() {
		setPlaylistFollowedUI(!isPlaylistFollowed);
		if (mPlaylistId.equals("top")) {
			// Runs only after the first load has filled songsIds, and at most once per instance
			// because of specialStarted.
			if (!specialStarted && songsIds != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						specialStarted = true;
						mPreloaderPB.setVisibility(View.VISIBLE);
						// Saves the loaded song ids as a playlist named "Top" plus today's date,
						// then reads it back by that title and adopts its id, so later calls work
						// on the saved copy.
						SyncServiceHelper.trySyncPlaylistSpecialSave(getCurrentSpecialName("Top", false), songsIds);
						playlist = DatabaseHelper.getPlaylistByTitle(getCurrentSpecialName("Top", false));
						mPlaylistId = playlist.getString("id_playlist");
						updateInterface();
					}
				});
			}
		} else {
			AsyncTask<Void, Void, Void> followTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... voids) {
					new PlaylistFollowListener(PlaylistFragment.this).run();
					return null;
				}
			};

			// The executor lets the follow request run while other AsyncTasks of the page are
			// busy, since plain execute runs tasks one at a time.
			followTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);

			// setPlaylistFollowedUI above has already flipped isPlaylistFollowed (when the
			// fragment is added, attached and shown), so a false flag here means the user just
			// unfollowed and the count drops by one.
			if (!isPlaylistFollowed) {
				countFollowers--;
			} else {
				countFollowers++;
			}

			// Rebuilds the subtitle as provider prefix, full name, plural follower text and song
			// count. Example: 5 followers and 20 songs give "<prefix> <full_name> · <plural text
			// for 5> · 20 <songs>".
			if (playlist != null && playlist.has("full_name")) {
				mPlaylistDescription = getString(R.string.playlist_provider_prefix) + " " + playlist.getString
						("full_name") + " · " + getActivity().getResources()
						.getQuantityString(R.plurals.follows, countFollowers, countFollowers) + " · " +
						mPlaylistSongsCount + " " + getString(R.string.section_songs);

				mHeaderSubtitleTV.setText(mPlaylistDescription);

			}

		}
	}

	/**
	 * Applies the followed or unfollowed look to the follow button and records the new state.
	 * Unfollowing also stops any download of this playlist. The flag is set before
	 * updateDownloadButton, which reads it. Does nothing while the fragment is detached or hidden.
	 */
	final void setPlaylistFollowedUI(boolean followed) {
		if (isAdded() && !isDetached() && !isHidden()) {
			if (followed) {
				mFollowTV.setText(getResources().getString(R.string.followed));
				mFollowTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
				mFollowIB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_pressed));
			} else {
				stopDownload();
				mFollowTV.setText(getResources().getString(R.string.follow_button));
				mFollowTV.setTextColor(getResources().getColor(android.R.color.white));
				mFollowIB.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_button_background_transparent_follow));
			}
			mAdapter.notifyDataSetChanged();
			isPlaylistFollowed = followed;
			updateDownloadButton();
		}

	}

	/**
	 * Decides whether the playlist's songs need a sync. A missing playlist row triggers a sync of
	 * the playlist itself. A count of zero shows the empty text. When no songs are stored locally,
	 * the first page (offset 0, Constants.ITEMS_TO_LOAD rows) is requested; otherwise a resync
	 * happens only when the last entries sync is older than the playlist's last_update. Example:
	 * syncCallTime 100 and lastUpdate 150 resync; 200 and 150 do not.
	 */
	private void updatePlaylistSongs() {
		if (playlist == null) {
			syncPlaylist();
		} else {
			int countSongs = playlist.getInt("playlists_count_songs");
			int lastUpdate = playlist.getInt("last_update");

			if (!playlist.has("playlists_count_songs") ||
					playlist.isNull("playlists_count_songs") || countSongs == 0) {
				mEmptyImg.setText(getResources().getString(R.string.no_songs_playlist));
				mEmptyImg.setVisibility(View.VISIBLE);
				updateLoadingProgressBarVisibility();
			} else {
				if (DatabaseHelper.getSongsCountInPlaylist(mPlaylistId) == 0) {
					SyncServiceHelper.trySyncPlaylistEntries(
							mPlaylistId, 0, Constants.ITEMS_TO_LOAD, mPlaylistTitle, countSongs);
					setProgressBarSyncVisibility(View.VISIBLE);

				} else {
					int syncCallTime = DatabaseHelper.getSyncCallTime(ApiMethod.PLAYLIST_GET_ENTRIES.getDescription(),
							mPlaylistId);
					if (syncCallTime < lastUpdate) {
						SyncServiceHelper.trySyncPlaylistEntries(
								mPlaylistId, 0, Constants.ITEMS_TO_LOAD, mPlaylistTitle, countSongs);
						setProgressBarSyncVisibility(View.VISIBLE);

					}
				}
			}
		}
	}

	/**
	 * Asks for the playlist's details; the result comes back as a PlaylistGetEvent.
	 */
	private void syncPlaylist() {
		SyncServiceHelper.trySyncPlaylist(mPlaylistId);
	}


	/**
	 * Checks in order: offline mode refuses with an alert; online with a good network, or with
	 * mobile downloads allowed, starts at once; online on a weaker network asks through
	 * showDownload3GDialog, whose "yes" allows mobile download and calls this again so the second
	 * check passes; no connection shows the no-internet alert.
	 */
	private void startDownload() {
		if (UserUtils.isOfflineMode()) {
			Crouton.makeText(getActivity(), R.string.offline_mode_no_download,
					Constants.CROUTON_STYLE_ALERT, croutonView).show();
		} else if (Utils.isOnline()) {
			if (Utils.isNetworkGood() || UserUtils.isDwdMobileEnabled() || UserUtils.isMobileDownload()) {
				startDownloadTask();
			} else {
				showDownload3GDialog();
			}
		} else {
			Crouton.makeText(getActivity(), R.string.no_internet,
					Constants.CROUTON_STYLE_ALERT, croutonView).show();
		}
	}

	/**
	 * mAdapter is null until onViewCreated, so events that arrive before the view exists are
	 * ignored. The playlist is synced again on the UI thread.
	 */
	@Subscribe
	public void onPlanChanged(PlanChangedEvent event) {
		if (mAdapter != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SyncServiceHelper.trySyncPlaylist(mPlaylistId);
				}
			});
		}
	}

	/**
	 * Handles the server replacing this playlist's id. Only an override to a different, non-null
	 * id counts. The page then adopts the id, re-reads details, requests the first page of entries
	 * and reloads the list. A download asked for through PLAYLIST_DOWNLOAD starts at this point,
	 * and the "created from album/artist" crouton is shown.
	 */
	@Subscribe
	public void onOverrideEvent(final OverrideEvent event) {
		if (mAdapter != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (event.getNewId() != null && !event.getNewId().equals(mPlaylistId) &&
							event.isOverride()) {
						mPlaylistId = event.getNewId();
						playlist = DatabaseHelper.getPlaylistById(mPlaylistId);
						updatePlaylistDetails();

						SyncServiceHelper.trySyncPlaylistEntries(
								event.getNewId(), 0, Constants.ITEMS_TO_LOAD,
								mPlaylistTitle, playlist.getInt("playlists_count_songs"));
						setProgressBarSyncVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
						getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);

						if (shouldStartDownload) {
							startDownload();
						}
						if (albumArtistName != null) {
							String messageText = "";
							if (fromAlbumOrArtist.equals("ARTIST")) {
								messageText = String.format(
										Utils.getContext().getString(R.string.playlist_created_from),
										Utils.getContext().getString(R.string.playlist_created_from_artist) + " " +
												albumArtistName);
							} else if (fromAlbumOrArtist.equals("ALBUM")) {
								messageText = String.format(
										Utils.getContext().getString(R.string.playlist_created_from),
										Utils.getContext().getString(R.string.playlist_created_from_album) + " " +
												albumArtistName);

							}
							Crouton.makeText(getActivity(), messageText,
									Constants.CROUTON_STYLE_NORMAL, croutonView).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Leaves the sync bar as it is while the full preloader is visible, so a load in progress
	 * keeps its own indicator.
	 */
	private void setProgressBarSyncVisibility(int visibility) {
		if (mPreloaderPB.getVisibility() != View.VISIBLE) {
			progressBarSync.setVisibility(visibility);
		}
	}

	/**
	 * The preloader is hidden first so that the guard in setProgressBarSyncVisibility lets the
	 * sync bar update.
	 */
	private void updateLoadingProgressBarVisibility() {
		mPreloaderPB.setVisibility(View.GONE);
		setProgressBarSyncVisibility();
	}

	private void setProgressBarSyncVisibility() {
		// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
		setProgressBarSyncVisibility(SyncService.getIsSyncPlaylistInProgress() ? View.VISIBLE : View.INVISIBLE);
	}

	@Subscribe
	public void onBatchChangedEvent(BatchChangedEvent event) {
		// Only batches of "playlist_song" changes affect this list. The fragment may have been
		// detached by the time the UI thread runs the reload, hence the check inside.
		if (event.getType().equals("playlist_song")) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isAdded() && !isDetached()) {
						getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
					}
				}
			});

		}
	}

	@Subscribe
	public void onPlaylistSongModifiedEvent(final PlaylistSongModifiedEvent event) {
		if (mAdapter != null) {
			// Ignores changes to other playlists; the id is compared with the current one, which
			// onOverrideEvent may have replaced.
			if (event.getPlaylistId().equals(mPlaylistId)) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isAdded() && !isDetached()) {
							getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
						}
					}
				});

			}
		}
	}

	@Subscribe
	public void onPlaylistGetEvent(final PlaylistGetEvent event) {
		// Re-reads the current playlist row on every event, whichever playlist it names; details
		// and song syncs are refreshed only when the event reports a non-empty playlist.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				playlist = DatabaseHelper.getPlaylistById(mPlaylistId);
				if (!event.isEmptyPlaylist()) {
					updatePlaylistDetails();
					updatePlaylistSongs();
				}
			}
		});

	}

	@Subscribe
	public void onFavoriteStateChanged(FavoritesStateChangedEvent event) {
		if (mAdapter != null) {
			// Reloads only for song favourites, because each row reads its favourite state from
			// column 12 of the cursor.
			if ("song".equals(event.getClassChanged())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isAdded() && !isDetached()) {
							getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
						}
					}
				});
			}
		}
	}

	@Subscribe
	public void onDownloadSongUpdated(final SongProgressEvent event) {
		// Before the view exists there is no list to redraw; updateDownloadButton checks isAdded
		// itself.
		if (mAdapter == null) {
			updateDownloadButton();
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A progress of -3 is handled as a lack of storage: the alert shows and all
					// downloads are cancelled.
					if (event.getProgress() == -3)
					{
						Crouton.clearCroutonsForActivity(getActivity());
						Crouton.makeText(getActivity(), R.string.no_space,
								Constants.CROUTON_STYLE_ALERT, croutonView).show();
						DownloadServiceHelper.cancelDownloads();
					}

					if (event.getInfo() != null) {

						mAdapter.notifyDataSetChanged();
						// Every row is redrawn, since any song may show download progress, but the
						// button state changes only for events from this playlist. FINISH reloads
						// the cursor so rows see the new offline paths.
						if (event.getInfo().entityFrom.equals(TagFromEnum.FROM_PLAYLIST)
								&& event.getInfo().entityId.equals(mPlaylistId)) {
							if (event.getEventType().equals(DownloadEventType.START)) {
								mDownloadState = DOWNLOAD_IN_PROGRESS;
							} else if (event.getEventType().equals(DownloadEventType.PROGRESS)) {
								mDownloadState = DOWNLOAD_IN_PROGRESS;
							} else if (event.getEventType().equals(DownloadEventType.FINISH)) {
								mDownloadState = DOWNLOAD_COMPLETE;
								if (isAdded() && !isDetached()) {
									getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
								}
							}
							updateDownloadButton();
						}
					}

				}
			});
		}
	}

	@Subscribe
	public void onDownloadSOngStarted(final DownloadStartEvent event) {
		// Redraws so the per-song download marks show the queued songs.
		if (mAdapter != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The loader restarts on every resume to pick up changes made while paused. The four receivers
	 * and the bus registration are undone in onPause. abTitle is looked up again when
	 * onDestroyView has cleared it or an earlier lookup failed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
		Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);
		mOfflineReceiver = new OfflineReceiver();
		Utils.registerOfflineReceiver(getActivity(), mOfflineReceiver);
		mRefreshReceiver = new RefreshReceiver(this);
		Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
		mNetworkReceiver = new NetworkStateReceiver(this);
		Utils.registerNetworkReceiver(getActivity(), mNetworkReceiver);
		BusProvider.getInstance().register(this);

		if (abTitle == null) {
			if (initializeAbTitle()) {
				enableMaterialDesign();
				((MainActivity)getActivity()).setDrawerIndicatorEnabled(false);

			}

		}
		if (abTitle != null) {
            abTitle.setText(mPlaylistTitle);
        }
		
	}

	/**
	 * Lets the header run under a translucent status bar: removes the content frame's top padding,
	 * pads the toolbar by the status bar height on KitKat and later, hides the stock title and the
	 * favourites spinner, and makes the action bar transparent. onScrollChanged(lastY) restores
	 * the header position and fades for the last scroll offset.
	 */
	private void enableMaterialDesign() {
		if (abTitle != null) {
			abTitle.setVisibility(View.VISIBLE);
		}
		onScrollChanged(lastY);
		((MainActivity)getActivity()).getSupportActionBar().setTitle("");
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		Spinner spinner = (Spinner)((MainActivity)getActivity()).getToolbar().findViewById(R.id.favorite_spinner);
		if (spinner != null)
			spinner.setVisibility(View.GONE);
		if(abTitle != null && mPlaylistTitle != null){
			abTitle.setText(mPlaylistTitle);
		}

		if (getActivity() != null) {

			Window w = getActivity().getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View view = getActivity().findViewById(R.id.content_frame);

			// With the padding gone, the header starts at the top of the screen;
			// disableMaterialDesign puts back the action bar height.
			view.setPadding(0, 0, 0, 0);
			if (Utils.hasKitKat()) {
				((MainActivity)getActivity()).getToolbar().setPadding(0,getStatusBarHeight(),0,0);
			}
			croutonView = (ViewGroup)getActivity().findViewById(R.id.crouton_container_general);


			if (Utils.hasKitKat() && croutonView != null && mHintContainer != null)
			{
				mHintContainer.setPadding(0,getStatusBarHeight(),0,0);
			}

			// The "created from" message is shown only once, though this method runs on every
			// resume.
			if (!messageWasShown) {
				showMessage();
				messageWasShown = true;
			}

			((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
					0));

		}
	}

	/**
	 * Shown only for playlists made from an album or artist. The text is the playlist_created_from
	 * format filled with an "album" or "artist" label plus the name.
	 */
	private void showMessage() {
		if (albumArtistName != null) {
			String messageText = "";
			if (fromAlbumOrArtist.equals("ARTIST")) {
				messageText = String.format(
						Utils.getContext().getString(R.string.playlist_created_from),
						Utils.getContext().getString(R.string.playlist_created_from_artist) + " " +
								albumArtistName);
			} else if (fromAlbumOrArtist.equals("ALBUM")) {
				messageText = String.format(
						Utils.getContext().getString(R.string.playlist_created_from),
						Utils.getContext().getString(R.string.playlist_created_from_album) + " " +
								albumArtistName);

			}
			Crouton.makeText(getActivity(), messageText,
					Constants.CROUTON_STYLE_NORMAL, croutonView).show();
		}
	}

	/**
	 * Removes the playlist's offline files with DeleteOfflineTask on the thread pool. Before it
	 * starts, on the UI thread, the playlist is taken out of the download queue: cancelled if it
	 * is at the head (index 0), otherwise dequeued. The button and rows are reset then, and again
	 * after the task, when the list is reloaded from the database.
	 */
	private void performDelete()
	{
		DeleteOfflineTask deleteTask = new DeleteOfflineTask() {
			@Override
			protected void onPreExecute() {
				mOfflineSongsCount = 0;
				if (DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) == 0) {
					DownloadServiceHelper.cancelCurrentDownload(mPlaylistId);
				} else {
					DownloadQueueManager.removeFromQueue(mPlaylistId);
				}
				if (getActivity() != null && isAdded() && !isDetached()) {

					reinitDownloadButton();
					mAdapter.notifyDataSetChanged();
					super.onPreExecute();

				}

			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (getActivity() != null && isAdded() && !isDetached()) {
					if (null != mAdapter) {
						// Reset again because the button may have been redrawn from stale counts
						// while the task ran.
						mOfflineSongsCount = 0;
						reinitDownloadButton();
						if (isAdded() && !isDetached()) {

							getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
						}
					}

				}
			}
		};
		deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPlaylistId);
	}

	/**
	 * Asks before deleting offline files. A second paragraph is added when any offline song is
	 * also downloaded through another playlist, meaning it has more than one playlist id. Cancel
	 * does nothing.
	 */
	private void showConfirmDeleteDialog() {

		boolean isSongInOtherPlaylist = false;
		String[] songsIds = DatabaseHelper.getPlaylistOfflineSongIds(mPlaylistId);
		if (songsIds != null && songsIds.length > 0) {
			for (String songId : songsIds) {
				if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
						&& DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length > 1) {
					isSongInOtherPlaylist = true;
				}
			}
		}
		String message = getString(R.string.confirm_delete);
		if (isSongInOtherPlaylist) {
			message += "\n\n" + getString(R.string.confirm_delete_second);
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.delete_offline_playlist))
				.setMessage(message)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						performDelete();
					}
				})
				.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.show();
	}

	/**
	 * Confirms an unfollow that would delete offline songs. OK starts the deletion first and then
	 * toggles the follow state.
	 */
	private void showConfirmUnfollowDialog(boolean isSongInOtherPlaylist) {
		String message = getString(R.string.confirm_unfollow_second);
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.confirm_unfollow))
				.setMessage(message)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						performDelete();

						followPlaylist();

					}
				})
				.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.show();
	}

	/**
	 * Undoes onResume in the same set of receivers. A queued playlist save is posted at once, so a
	 * reorder is not lost when the page leaves. The toolbar is shown again because showHint may
	 * have hidden it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Crouton.cancelAllCroutons();
		getActivity().unregisterReceiver(mRefreshReceiver);
		getActivity().unregisterReceiver(mNetworkReceiver);
		getActivity().unregisterReceiver(mOfflineReceiver);
		getActivity().unregisterReceiver(mPlayerReceiver);
		if (mSavePlaylistRunnable != null) {
			schedulePlaylistSave(true);
		}
		((MainActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);
		BusProvider.getInstance().unregister(this);

	}

	/**
	 * Undoes enableMaterialDesign: the content frame is padded by the action bar height, plus the
	 * status bar height on KitKat and later, because the translucent flag stays set. Example: a
	 * 168 px action bar and a 72 px status bar give 240 px. It also closes the hint and restores
	 * the bar colour and title. Any exception is dropped, so it can run during back presses and
	 * after the view is gone.
	 */
	private void disableMaterialDesign() {
		try {
			if (getActivity() != null && getActivity().getWindow() != null) {

			View view = getActivity().findViewById(R.id.content_frame);
			if (view != null) {
				TypedValue tv = new TypedValue();
				if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
					if (Utils.hasKitKat()) {
						view.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())
								+ getStatusBarHeight(), 0, 0);
					} else {
						view.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()), 0, 0);
					}
				}
			}
			closeHint();

			if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color
						.action_bar_color)));
				((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
				abTitle.setVisibility(View.GONE);
			}
			}
		} catch (Exception e) {}
	}

	/**
	 * Reads the arguments. The album or artist name and its kind are set together, so showMessage
	 * and onOverrideEvent can rely on fromAlbumOrArtist whenever albumArtistName is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPlaylistId = getArguments().getString(PLAYLIST_ID);
			mCurrentPlaylistNames = getArguments().getStringArray(PLAYLIST_NAMES);
			shouldStartDownload = getArguments().getBoolean(PLAYLIST_DOWNLOAD);
			if(getArguments().getString(PLAYLIST_FROM_ALBUM) !=null) {
				albumArtistName = getArguments().getString(PLAYLIST_FROM_ALBUM);
				fromAlbumOrArtist = "ALBUM";
			} else if(getArguments().getString(PLAYLIST_FROM_ARTIST) !=null) {
				albumArtistName = getArguments().getString(PLAYLIST_FROM_ARTIST);
				fromAlbumOrArtist = "ARTIST";
			}
			if(getArguments().getString(PLAYLIST_FROM) !=null) {
				type = getArguments().getString(PLAYLIST_FROM);
			}
		}
		if (mPlaylistId == null) {
			onBackPressed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in rootView and reused until onDestroyView clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_phone_playlist, container, false);
        }

        return rootView;
	}

	
	/**
	 * How far the header can scroll up before only the toolbar and the sort bar remain, set by the
	 * layout listener in onViewCreated. Example: header 600, toolbar 168, sort bar 120, margin 24
	 * give 600 - 168 - 120 - 24 = 288 px.
	 */
	int offset = 0;

	/**
	 * Wires the page: the sort and filter controller, header and hint views, the one-time layout
	 * pass that sizes the header, the adapter and drag list, the scroll-driven header, and the
	 * buttons. It reads the playlist from the database, fills the details, and asks for a sync.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reset so that a view rebuilt from the back stack can auto-play again.
		firstTimePlay=true;
		try {
			rs = RenderScript.create(getActivity().getApplicationContext());
		} catch (Exception e) {
			rs = null;
		}
		mPreloaderPB = (ProgressBar) view.findViewById(R.id.fpd_preloader_pb);
		mPreloaderPB.setVisibility(View.VISIBLE);

		mSortFilterView = view.findViewById(R.id.search_filter);
		final PlaylistFragment fragment = this;
		mSortFilterController = new SortAndFilterController(mSortFilterView) {

			@Override
			public void onFilterTextChanged(String newText) {
				// Manual sorting stays off while text is typed, because a filtered list cannot be
				// reordered reliably.
				mListController.setSortEnabled(false);

				Cursor cursor = fragment.filterSongs(fragment.songsCursor,newText);
				// A null cursor (a song without a title) leaves the list as it is.
				if (cursor != null && cursor.getCount()==0)
					mEmptyImg.setVisibility(View.VISIBLE);
				else
					mEmptyImg.setVisibility(View.GONE);
				fragment.mAdapter.updateSongsCursor(cursor);
				mAdapter.notifyDataSetChanged();
				// With fewer than 8 rows the list may be too short to scroll the header away, so
				// bottom padding is added. Example: screen 1920, rows 900, offset 288, status bar
				// 72: 900 < 2208, so padding = 1920 - 900 + 288 - 144 = 1164 px (1092 px before
				// KitKat, after subtracting one more status bar).
				if (!isHistory()) {
					if (mAdapter.getCount() < 8) {
						int totalHeightListView = getTotalHeightofListView(mListView);
						if (totalHeightListView < getScreenHeight() + offset) {
							int padding = getScreenHeight() - totalHeightListView + offset - getStatusBarHeight() * 2;
							mListView.setClipToPadding(false);
							if (Utils.hasKitKat()) {
								mListView.setPadding(0, 0, 0, Math.abs(padding));
							} else {
								mListView.setPadding(0, 0, 0, Math.abs(padding) - getStatusBarHeight());
							}
						} else {
							mListView.setClipToPadding(false);
							mListView.setPadding(0, 0, 0, 0);
						}
					} else {
						mListView.setClipToPadding(false);
						mListView.setPadding(0, 0, 0, 0);
					}
				}

			}

			@Override
			public void onFilterTextCleared() {

			}

			@Override
			public Activity getActivity() {
				return PlaylistFragment.this.getActivity();
			}

			@Override
			public void onSortOrderChanged(SortOrder newSort) {
				// Reloads with the ORDER BY that onCreateLoader picks for the new order, saves the
				// order for this playlist, and allows manual sorting only when shouldEnableSort
				// holds, that is in DEFAULT order.
				FacebookAnalyticsLogs.logSortEvent((newSort.toString()), "/playlist/" + mPlaylistTitle.replaceAll(" ", "_").toLowerCase());

				fragment.getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
				mListController.setSortEnabled(shouldEnableSort());
				UserUtils.setPlaylistSortOrder(fragment.mPlaylistId, newSort.toString());
				KissMetricsHelper.markPlaylistSort(fragment.mPlaylistId, fragment.mPlaylistTitle, newSort);
			}

			@Override
			public void onFilterFocused() {

				// Runs only while the toolbar title is below 0.9 alpha, meaning the header is not
				// yet collapsed. Normal playlists scroll the header away for typing; the history
				// list, which is already collapsed, closes the keyboard when the list is touched
				// instead.
				if (abTitle.getAlpha() < 0.9) {
					if (!isHistory()) {
						translateMenuForSearch(true);
					} else {
						mListView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								closeSearchKeyboard();
								return false;
							}
						});
					}
					mListController.setSortEnabled(false);
					KissMetricsHelper.markFilterFocus("Playlist");
				}

			}
		};
		// The saved sort order for this playlist is restored before the loader runs, so the first
		// query already uses it.
		SortOrder order = SortOrder.fromString(UserUtils.getPlaylistSortOrder(mPlaylistId));
		mSortFilterController.setSortOrder(order);
		mSortFilterController.setEnabled(true);

		mHeader = view.findViewById(R.id.fpd_header);
		mHandler = new Handler();

		initializeAbTitle();
		mEmptyImg = (TextView) view.findViewById(R.id.grid_empty_iv);
		scrollingView = view.findViewById(R.id.scrolling_view);
		mHeaderTitleTV = (TextView) view.findViewById(R.id.fpd_entity_title);
		mHeaderSubtitleTV = (TextView) view.findViewById(R.id.fpd_entity_subtitle);
		mThumbIV = (SquareImageViewPicasso) view.findViewById(R.id.fpd_top_iv);
		mUnavailableIV = (ImageView) view.findViewById(R.id.playlist_iv_unavailable);
		mHintContainer = view.findViewById(R.id.playlist_hint_container);
		mHintStaticImageIV = (ImageView) view.findViewById(R.id.playlist_iv_hint_static_image);
		mHintSubtitleTV = (TextView) view.findViewById(R.id.playlist_tv_hint_subtitle);
		mHintTitleTV = (TextView) view.findViewById(R.id.playlist_tv_hint_title);
		mHintActionBtn = (Button) view.findViewById(R.id.playlist_btn_hint_action);
		mHintCloseIB = (ImageButton) view.findViewById(R.id.playlist_ib_hint_close);
		progressBarSync = (ProgressBar) view.findViewById(R.id.progress_bar_sync_playlist);
		setProgressBarSyncVisibility();
		mEmptyImg.setText(R.string.no_songs_playlist_search);
		mHintActionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hint button starts a download only if a hint is current and the download
				// button is enabled; either way the hint is reported as viewed and closed.
				if (((MainActivity) getActivity()).getmCurrentHint() != null) {
					if (mDownloadIB.isEnabled()) {
						startDownload();
					}
				}
				announceHint(true);

			}
		});
		mHintCloseIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the hint as closed; announceHint skips the report for the local hint.
				announceHint(false);
			}
		});
		mThumbBackgroundIV = (ImageView) view.findViewById(R.id.background_fpd_top_iv);
		mPlayIB = (RelativeLayout) view.findViewById(R.id.fpd_play_b);
		mDownloadIB = (RelativeLayout) view.findViewById(R.id.fpd_download_ib);
		mFollowIB = (RelativeLayout) view.findViewById(R.id.fpd_follow_ib);
		mFollowTV = (TextView) view.findViewById(R.id.follow_tv);
		mDownloadPB = (ProgressBar) view.findViewById(R.id.fpd_playlist_pb);
		mDownloadIV = (ImageView) view.findViewById(R.id.download_iv);
		mDownloadDoneIV = (ImageView) view.findViewById(R.id.download_done_iv);
		mDownloadTV = (TextView) view.findViewById(R.id.download_tv);
		UIUtils.setRobotoRegularTypeface(mHeaderTitleTV);
		UIUtils.setRobotoRegularTypeface(mHeaderSubtitleTV);

		// Sizes the header once, after the first layout, when real heights exist. The listener
		// removes itself (the older method name before Jelly Bean). The background and scrolling
		// views get the header height plus two status bars minus the sort margin: 600 + 144 - 24 =
		// 720 px in the example above.
		final ViewTreeObserver vto = mHeader.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				if (getActivity() != null) {


					if (!Utils.hasJellyBean()) {
						mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					int playlistSortMargin = (int) getResources().getDimension(R.dimen.playlist_header_sort_margin);
					int height = (int) (mHeader.getMeasuredHeight() + getStatusBarHeight() * 2 - playlistSortMargin);
					offset = mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight();
					offset -= mSortFilterView.getHeight() + playlistSortMargin;
					ViewGroup.LayoutParams params =
							scrollingView.getLayoutParams();
					params.height = height;
					scrollingView.setLayoutParams(params);
					scrollingView.setVisibility(View.VISIBLE);
					params =
							mThumbBackgroundIV.getLayoutParams();
					params.height = height;
					mThumbBackgroundIV.setLayoutParams(params);
					// History playlists start collapsed, and this needs the measured heights.
					if (isHistory()) {
						translateMenuForHarcoded();
					}
				}
			}
		});
		// The adapter must exist before setupDragListView, which attaches it and reads
		// shouldEnableSort.
		mAdapter = new PlaylistAdapter();

		mListView = (DragSortListView) view.findViewById(R.id.fpd_contents_dslv);
		setupDragListView();

		mHeaderSubtitleTV.setText(mPlaylistDescription);
		// The "top" page shows today's saved copy when one exists and works on its id; otherwise
		// the id stays "top".
		if (isSpecial()) {
			playlist = DatabaseHelper.getPlaylistByTitle(getCurrentSpecialName("Top", false));
			if (playlist != null) {
				mPlaylistId = playlist.getString("id_playlist");
			}
		} else {
			playlist = DatabaseHelper.getPlaylistById(mPlaylistId);
		}
		updatePlaylistDetails();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With the first row on screen, that row's top, which is negative once scrolled,
				// drives the header. Past the first row the header is pushed fully up;
				// onScrollChanged clamps it to -offset.
				if (firstVisibleItem == 0 && mListView.getChildAt(0) != null) {
					onScrollChanged(mListView.getChildAt(0).getTop());
				} else if (firstVisibleItem > 0) {
					onScrollChanged(-(mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight()));
				}
			}
		});
		// The history list gets a touch listener that does nothing, so rows cannot be dragged.
		if (!isHistory()) {
			mListView.setOnTouchListener(mListController);
		} else {
			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});
		}
		mPlayIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				FacebookAnalyticsLogs.logPlaylistListenEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf(mPlaylistFollowersCount));
				playAction(true);
			}
		});
		updateInterface();
		updateDownloadButton();
		updateFollowButton();
		// No options menu in offline mode.
		if (!UserUtils.isOfflineMode()) {
			setHasOptionsMenu(true);
		}

		mFollowIB.setOnClickListener(mFollowCL);

		// The download button starts grey; onLoadFinished and updatePlaylistDetails enable it once
		// songs exist.
		mDownloadIB.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
		mDownloadTV.setTextColor(getResources().getColor(R.color.gray_grid_text));

		syncData();
	}

	private void syncData() {
		SyncServiceHelper.trySyncPlaylist(mPlaylistId);
	}

	/**
	 * Plays the whole playlist from the first song when the adapter's cursor has at least one
	 * playable id. now is true for the play button and false for auto-play, and decides whether
	 * the play is recorded.
	 */
	private void playAction(boolean now) {
		final String[] songIds = MusicUtils.getSongListForCursor(mAdapter.getSongsCursor(), UserUtils.isOfflineMode());
		if (songIds.length != 0) {
			String startId = songIds[0];

			SongPlayDescriptor song = new SongPlayDescriptor(TagFromEnum.FROM_PLAYLIST,
					mPlaylistId, 0);
			PlayerController.getInstance().openPlaylist(
					MusicUtils.getSongListForCursor(mAdapter.getSongsCursor()),
					song);
			if(now){
				KissMetricsHelper.markPlaylistPlay(mPlaylistId, mPlaylistTitle, type, "greenbtn");
			}
		}
	}

	private String getCurrentSpecialName(String title, boolean incremental) {
		Calendar c = Calendar.getInstance();
		// The name is the title plus today's date in yyyy-MM-dd form. Without incremental it is
		// "<title> <date>".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());
		if (incremental) {
			String[] playlistNames = DatabaseHelper.getCurrentUsersPlaylistNames();
			// The first user playlist name containing "History" and today's date sets the suffix.
			// Without "(" the result is "(1)"; with it, the first number after the last "(" plus
			// one. Example: "History <date> (2)" leaves "2)" after the "(", the regex turns it
			// into "2 ", and the result ends in "(3)".
			for (String pls : playlistNames) {
				if (pls.contains("History")) {
					if (pls.contains(formattedDate))
					{
						if (pls.contains("History") && pls.contains("(")) {
							String posInBrackets = pls.substring(pls.lastIndexOf("(") + 1);
							if (posInBrackets != null) {
								List<String> numbersList = Arrays.asList(posInBrackets.replaceAll("[^-?0-9]+", " ").trim().split(" "));
								if (numbersList != null && !numbersList.isEmpty()) {
									return title + " " + formattedDate + " (" + (Integer.parseInt(numbersList.get(0)) + 1) + ")";
								}
							}
						} else {
							return title + " " + formattedDate + " (" + "1" + ")";
						}
					}

				}
			}
		}
		return title + " " + formattedDate;

	}

	/**
	 * Only for playlists the user does not own: a non-null entity_identifier marks the playlist
	 * followed. Without a playlist row, the subtitle shows just the song count.
	 */
	private void updateFollowButton() {
		if (isAdded() && !isDetached()) {
			if (playlist != null) {
				if (!mPlaylistMine && playlist.has("entity_identifier") &&
						!playlist.isNull("entity_identifier")) {
					if (!playlist.isNull("entity_identifier")) {
						setPlaylistFollowedUI(true);
					} else {
						setPlaylistFollowedUI(false);
					}
				}
			} else {
				mPlaylistDescription = mPlaylistSongsCount + " " + getString(R.string.section_songs);
				mHeaderSubtitleTV.setText(mPlaylistDescription);
			}
		}
	}

	/**
	 * The toolbar's title view starts fully transparent; onScrollChanged fades it in as the header
	 * collapses. Returns false when the toolbar or the view is missing, and onResume then leaves
	 * the page's title setup alone.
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
	 * Full display height in pixels, from the window manager.
	 */
	private int getScreenHeight() {
		WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
		Point sizePoint = new Point();
		wm.getDefaultDisplay().getSize(sizePoint);
		return sizePoint.y;
	}

	/**
	 * The system status bar height in pixels, or 0 when the resource is missing, the fragment is
	 * detached, or the lookup throws.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			if (getActivity() != null) {
				int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Drag sorting writes database positions that only make sense in playlist order, so it needs
	 * an own, editable playlist, a connection, the DEFAULT order and no active filter.
	 */
	private boolean shouldEnableSort() {
		return mPlaylistMine && mPlaylistEditable && Utils.isOnline()
				&& mSortFilterController.getSortOrder() == SortOrder.DEFAULT
				&& !isFiltered;
	}

	/**
	 * Dragging starts on touch-down on the sort handle; removal is turned off. The adapter
	 * receives drop callbacks. A row tap plays the whole playlist from the tapped song.
	 */
	private void setupDragListView() {

		mListView.setAdapter(mAdapter);

		mListController = new CustomController(mListView);
		mListController.setRemoveEnabled(false);
		mListController.setSortEnabled(shouldEnableSort());
		mListController.setDragHandleId(R.id.song_iv_sort_handler);
		mListController.setDragInitMode(DragSortController.ON_DOWN);
		mListController.setRemoveMode(DragSortController.FLING_REMOVE);
		mListView.setFloatViewManager(mListController);

		mListView.setDragSortListener(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position - 1 drops the placeholder row; getItem tells whether the song has a
				// downloaded file. In offline mode a song without one cannot play.
				if (UserUtils.isOfflineMode() && !mAdapter.getItem(position - 1)) {
					Crouton.makeText(getActivity(), R.string.offline_mode_song_not_available,
							Constants.CROUTON_STYLE_ALERT, croutonView).show();
				} else {
					Cursor oldCursor = mAdapter.getSongsCursor();
					if (oldCursor != null && !oldCursor.isClosed())
					{
						// Maps the tapped list row to its cursor row. The -1 below drops the
						// placeholder. The adapter's rows may be filtered: the tapped row's place in
						// the whole playlist (songsCursor) starts playback, found by the playlist
						// row's own id (column 19), which tells two copies of one song apart.
						int cursorPos = mAdapter.mListMapping.get(position, position);
						Cursor cursor = songsCursor;
						int cursorPosition = 0;
						oldCursor.moveToPosition(cursorPos - 1);
						// Keeps the last row whose playlist-row id matches; when none matches,
						// playback starts from row 0.
						for (int row = 0; cursor.moveToPosition(row); row++) {
							if (oldCursor.getString(19).equals(cursor.getString(19))) {
								cursorPosition = row;
							}
						}

						SongPlayDescriptor song = new SongPlayDescriptor(TagFromEnum.FROM_PLAYLIST,
								mPlaylistId, cursorPosition);

						PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(cursor), song);
						mAdapter.notifyDataSetChanged();
						cursor.moveToPosition(cursorPosition);

						SongMin selectedSong = new SongMin();
						// Columns read: 2 title, 16 artist title, 18 album id, 4 duration. The
						// album title is needed for the logged play event, so nothing is logged
						// for an unknown album.
						selectedSong.setTitle(cursor.getString(2));
						selectedSong.setArtistTitle(cursor.getString(16));
						selectedSong.setAlbumId(cursor.getString(18));
						selectedSong.setDuration(cursor.getInt(4));

						JSONObject album = DatabaseHelper.getAlbumById(selectedSong.getAlbumId());
						if (album != null && album.has("albums_title")) {

							FacebookAnalyticsLogs.logSongPlayEvent(
									selectedSong.getTitle(), album.getString("albums_title"),
									selectedSong.getArtistTitle(), "", String.valueOf(selectedSong.getDuration()),
									"/playlist/" + mPlaylistTitle.toLowerCase().replace(" ", "-")
							);
						}
					}

				}
			}
		});

		mListView.setDragScrollProfile(new DragSortListView.DragScrollProfile() {
			@Override
			public float getSpeed(float w, long t) {
				// Drag scroll speed grows with the cube of w: w 0.5 gives 7 × 0.125 = 0.875, w 1
				// gives 7.
				return 7.0f * w * w * w;
			}
		});
	}

	@Override
	public void onNetworkChange(boolean connected) {

		// Rows depend on the connection through shouldEnableSort, which decides whether sort
		// handles show.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onABTitleUpdate() {
		// Called when the activity's title should be set again; restores this page's transparent
		// header.
		if (getActivity() != null) {
			((MainActivity)getActivity()).setDrawerIndicatorEnabled(false);
			enableMaterialDesign();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Gives back the action bar look, releases RenderScript and drops view references and
		// bitmaps so the detached views can be collected.
		disableMaterialDesign();
        if (rs != null) {
            rs.destroy();
        }
        rs = null;
        rootView = null;
		mAdapter.updateSongsCursor(null);
		mPlaylistReceiver = null;
		mThumbIV.setImageBitmap(null);
		mThumbBackgroundIV.setImageBitmap(null);
		mThumbBackgroundIV = null;
		mThumbIV = null;
		mListController = null;
		abTitle = null;
		Crouton.cancelAllCroutons();
	}

	/**
	 * Shown when a drop happens during a playlist sync; its button has no listener, so it only
	 * dismisses.
	 */
	private AlertDialog getRetryActionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Utils.loadStringFromResource(R.string.retry_action_alert_message));
		builder.setPositiveButton(Utils.loadStringFromResource(R.string.retry_action_alert_button), null);
		return builder.create();
	}

	private void showRetryActionAlert() {
		getRetryActionAlert().show();
	}
	/**
	 * Fills state from the playlist row: ownership (playlists_user_id equal to the username;
	 * unchanged when nobody is logged in), the editable flag (value 1), counts, size in MB and the
	 * subtitle. It also enables the download button and may schedule the download hint. Needs the
	 * row and the download views; does nothing while detached.
	 */
	private void updatePlaylistDetails() {
		if (playlist != null && getActivity() != null && mDownloadIB != null && mDownloadTV != null) {
			if (isAdded() && !isDetached()) {

				updateCover();

				if (UserUtils.isUserLoggedIn() && UserUtils.loadUser() != null) {
					mPlaylistMine = playlist.has("playlists_user_id")
							? playlist.getString("playlists_user_id").equals(UserUtils.loadUser().getUsername()) : false;
				}
				// Owners cannot follow their own playlist.
				if (mPlaylistMine) {
					mFollowIB.setVisibility(View.GONE);
				} else {
					mFollowIB.setVisibility(View.VISIBLE);
				}
				mPlaylistTitle = playlist.getString("playlists_title");
				mPlaylistEditable = playlist.has("playlists_editable")
						? playlist.getInt("playlists_editable") == 1 : false;
				if(mPlaylistTitle != null) {
					FacebookAnalyticsLogs.logViewedContentEvent("Playlist - Detail", mPlaylistTitle, "/playlist/" +
							mPlaylistTitle.toLowerCase().replace(" ", "_"));
				}
				mPlaylistSongsCount = playlist.getInt("playlists_count_songs");

				mPlaylistFollowersCount = playlist.getInt("count_followers");
				if (mPlaylistSongsCount == 0) {
					updateLoadingProgressBarVisibility();
				}
				mOfflineSongsCount = DatabaseHelper.getOfflineSongs(mPlaylistId);
				if (playlist.has("size_mb")) {

					mPlaylistMB = String.valueOf((playlist.getInt("size_mb")));
				}
				// Online with no songs loaded, the download button stays disabled. In offline
				// mode, or with songs, it is enabled.
				if (!UserUtils.isOfflineMode() && (songsIds == null || songsIds.size() == 0 || mPlaylistSongsCount == 0)) {
					mDownloadIB.setEnabled(false);
					mDownloadIB.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
					mDownloadTV.setTextColor(getResources().getColor(R.color.gray_grid_text));
				} else {
					if (mDownloadIB != null && !DownloadQueueManager.contains(mPlaylistId)) {
						// The hint is offered only while the playlist is not queued, no hint is
						// visible, and the stored retry count is below 2. showHint raises that
						// count and downloadTask sets it to 2, so the hint appears at most twice.
						mDownloadIB.setEnabled(true);
						// Show the download hint if possible
						if (!((MainActivity) getActivity()).ismCurrentHintVisible() && UserUtils.getHintRetryCount() < 2) {
							// The local hint has id "-1", which announceHint uses to skip the
							// server report.
							final Hint dummy = new Hint();
							dummy.setId("-1");
							dummy.setTitle(getString(R.string.hint_download_title));
							dummy.setSubtitle(getString(R.string.hint_download_subtitle));
							if (mDownloadIB.isEnabled() && !alreadyShown && !((MainActivity) getActivity()).ismCurrentHintVisible()
									&& UserUtils.getHintRetryCount() < 2) {
								// Shown after 7000 ms, and only if the page is still visible,
								// attached and free of other hints at that moment.
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (isVisible() && mDownloadIB.isEnabled() && getActivity() != null &&
												!((MainActivity) getActivity()).ismCurrentHintVisible() &&
												UserUtils.getHintRetryCount() < 2 && isVisible() && isAdded() && !isDetached()) {
											// The server's hint, which the main screen keeps, comes before the local one.
											Hint current = ((MainActivity) getActivity()).getmCurrentHint();
											showHint(current != null ? current : dummy);
										}
									}
								}, 7000);
							}
						}

					}
					mDownloadIB.setEnabled(true);
					mDownloadIB.getBackground().setColorFilter(null);
				}
				// Subtitle is the follower plural text and song count, with the provider prefix
				// and full name first when the row has a full_name.
				countFollowers = playlist.getInt("count_followers");
				mPlaylistDescription = mPlaylistSongsCount + " " + getString(R.string.section_songs);
				if (playlist.has("full_name")) {
					mPlaylistDescription = getString(R.string.playlist_provider_prefix) + " " + playlist.getString
							("full_name") + " · " + getActivity().getResources()
							.getQuantityString(R.plurals.follows, countFollowers, countFollowers) + " · " + mPlaylistSongsCount + " " + getString(R
							.string.section_songs);
				} else {
					mPlaylistDescription = getActivity().getResources()
							.getQuantityString(R.plurals.follows, countFollowers, countFollowers) + " · " + mPlaylistSongsCount + " " + getString(R
							.string.section_songs);
				}

				if (mPlaylistDescription == null) {
					mPlaylistDescription = mPlaylistSongsCount + " " + getString(R.string.section_songs);
				}
			}
		}
	}

	/**
	 * Slides the hint in from above and records it as the activity's current hint. The stored
	 * retry count goes up by one even if another hint is already visible. The toolbar is hidden
	 * while the hint shows, and a closeHint is posted for 30 seconds later. When the hint is null
	 * or the page is not visible, an open hint is closed instead.
	 */
	public void showHint(Hint hint) {
		if (hint != null && isAdded() && isVisible() && !isDetached()) {
			alreadyShown = true;
			UserUtils.setHintRetryCount(UserUtils.getHintRetryCount() + 1);
			if (!((MainActivity) getActivity()).ismCurrentHintVisible()) {
				((MainActivity) getActivity()).getToolbar().setVisibility(View.GONE);
				mHintTitleTV.removeCallbacks(null);
				mHintTitleTV.postDelayed(new Runnable() {

					@Override
					public void run() {
						closeHint();

					}
				}, HINT_CLOSE_DELAY);
				((MainActivity) getActivity()).setmCurrentHint(hint);
				mHintTitleTV.setText(hint.getTitle());
				mHintSubtitleTV.setText(hint.getSubtitle());

				mHintStaticImageIV.setVisibility(View.VISIBLE);
				mHintContainer.setVisibility(View.VISIBLE);
				mHintContainer.animate().alpha(1.0f).setDuration(500);
				// Starts one container height above, then slides down to 0 while fading in over
				// 500 ms.
				mHintContainer.setTranslationY(-mHintContainer.getHeight());
				mHintContainer.animate().translationY(0);
				((MainActivity) getActivity()).setmCurrentHintVisible(true);
			}
		} else {
			closeHint();
		}

	}

	/**
	 * Reverse of the showHint animation; puts the toolbar back and tells the activity no hint is
	 * visible.
	 */
	private void closeHint() {
		if (mHintContainer != null) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);

			}
			mHintContainer.animate().translationY(-mHintContainer.getHeight());
			mHintContainer.animate().alpha(0.0f).setDuration(500);
			if (getActivity() != null) {
				((MainActivity) getActivity()).setmCurrentHintVisible(false);
			}

		}
	}

	/**
	 * Reports a server hint as "view" or "close" through Volley, then closes it. Either response
	 * clears the activity's current hint. The activity is captured up front because the fragment
	 * may be detached when the response comes. The local "-1" hint and offline mode skip the
	 * report.
	 */
	private void announceHint(boolean viewMode) {
		if (!UserUtils.isOfflineMode()) {
			if (((MainActivity) getActivity()).getmCurrentHint() != null &&
					!((MainActivity) getActivity()).getmCurrentHint().getId().equals("-1")) {

				final MainActivity activity = (MainActivity) getActivity();
				HintsSetActionRequest req = HintsSetActionRequest.newRequest(((MainActivity) getActivity()).getmCurrentHint().getId(),
						viewMode ? "view" : "close",
						new Response.Listener<org.json.JSONObject>() {

							@Override
							public void onResponse(org.json.JSONObject jsonObject) {
								activity.setmCurrentHint(null);

							}
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								activity.setmCurrentHint(null);

							}
						}
				);
				RequestManager.getRequestQueue().add(req);
			}
		}
		closeHint();
	}


	@Override
	protected void onLanguageUpdated() {
		super.onLanguageUpdated();
		// Rebuilds the localized subtitle and other strings in the new language.
		updatePlaylistDetails();
	}

	/**
	 * Pushes title, subtitle and play-button state into the header. With a subtitle, the title
	 * moves up 13 dp (39 px at density 3). Play stays disabled and grey until songs have loaded.
	 */
	private void updateInterface() {
		if (isAdded() && !isDetached()) {
			if (playlist != null) {
				if (mPlaylistDescription != null) {
					mHeaderSubtitleTV.setVisibility(View.VISIBLE);
					mHeaderSubtitleTV.setText(mPlaylistDescription);
					mHeaderTitleTV.setTranslationY(-13 * getResources().getDisplayMetrics().density);
				} else {
					mHeaderSubtitleTV.setVisibility(View.GONE);
					mHeaderTitleTV.setTranslationY(0);
				}
				mListController.setRemoveEnabled(false);
				mListController.setSortEnabled(shouldEnableSort());

				mHeaderTitleTV.setText(mPlaylistTitle);
                if(abTitle != null) {
                    abTitle.setText(mPlaylistTitle);
                }
				if (songsIds != null && songsIds.size() != 0) {
					mPlayIB.setEnabled(true);

					mPlayIB.getBackground().setColorFilter(null);
				} else {
					mPlayIB.setEnabled(false);
					mPlayIB.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);

				}
			}
		}
	}

	/**
	 * Loads the cover once per instance. The thumbnail goes through mThumbHandler. A second copy
	 * is fetched on a background thread, blurred (with RenderScript when available) and sent to
	 * the activity's home screen.
	 */
	private void updateCover() {
		if (playlist != null && (playlist.has("playlists_cover_url")) && !coverUpdated) {

			String coverUrl = playlist.getString("playlists_cover_url");

			if (getActivity() != null && coverUrl != null) {
				mThumbHandler.load(coverUrl);
				new AsyncTask<String, Void, Bitmap>() {

					protected Bitmap doInBackground(String... params) {
						try {
							String url = params[0];
							Bitmap bitmap = ImageUtils.getImageBitmapFromUrlWithoutPicasso(url);
							return bitmap;
						} catch (Exception e) {
							return null;
						}
					}

					protected void onPostExecute(Bitmap result) {
						if (getActivity() != null) {
							if (result != null) {
								if (rs != null){
									((MainActivity) getActivity()).updateHomeScreen(0, ImageUtils.blurImageRs(result, rs),
											mPlaylistId, TagFromEnum.FROM_PLAYLIST);
								}
								else {
									((MainActivity) getActivity()).updateHomeScreen(0, ImageUtils.blurImageWithoutRS(result),
											mPlaylistId, TagFromEnum.FROM_PLAYLIST);
								}

								result = ImageUtils.getCircleBitmap(result);
								// Widths above 512 are divided by an integer ratio: 1300 / 512
								// gives 2, so 1300 becomes 650.
								if (result.getWidth() > 512) {
									int ratioUp = result.getWidth() / 512;
									result = ImageUtils.getResizedBitmap(result, result.getHeight() / ratioUp, result.getWidth() / ratioUp);
								}
                                result.recycle();
								coverUpdated = true;
							}
						}
					}

				}.execute(coverUrl);
			}
		}
	}

    @Subscribe
    public void onEditableChangedEvent(final EditablePlaylistChangedEvent event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only a rename changes what this page shows, so only the title and subtitle are
                // read again.
                if (event.getEventType().equals(EditablePlaylistChangedEvent.EditableType.RENAME)) {
                    playlist = DatabaseHelper.getPlaylistById(mPlaylistId);
                    updatePlaylistDetails();
                }
            }
        });
    }

    /**
     * True when the fragment has an activity, is added and not detached.
     */
    final boolean isFragmentActive() {
        return getActivity() != null && isAdded() && !isDetached();
    }
    
    /**
     * Idle state of the download button: "Download" label, arrow icon, empty progress, and a click
     * that starts the download.
     */
    private void reinitDownloadButton() {
		mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
		mDownloadTV.setText(getString(R.string.download));
		mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
		mDownloadIV.setVisibility(View.VISIBLE);
		mDownloadDoneIV.setVisibility(View.GONE);
		mDownloadIB.setOnClickListener(mDownloadCL);
		mDownloadPB.setProgress(0);
		mListController.setSortEnabled(shouldEnableSort());
    }

    /**
     * Shows the preloader and queries this playlist's rows not marked deleted, ordered by playlist
     * position or, for the TITLE and ARTIST orders, by localized title or artist name.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mPreloaderPB.setVisibility(View.VISIBLE);
        String sort = "playlist_songs.playlist_songs_position ASC";
        SortOrder sortOrder = mSortFilterController.getSortOrder();
        if (sortOrder == SortOrder.TITLE) {
            sort = "songs_title COLLATE LOCALIZED ASC ";
        } else if (sortOrder == SortAndFilterController.SortOrder.ARTIST) {
            sort = "artists_title COLLATE LOCALIZED ASC ";
        }
        return new CursorLoader(Utils.getContext(), PelletixContract.Playlists.buildWithSongUri(), QuerySongs.PROJECTION_PLAYLIST_ARTIST_ALBUM,
                "playlist_songs.id_playlist=? AND playlist_songs.playlist_songs_deleted=?",
                new String[] { mPlaylistId, "0" }, sort);
    }

	/**
	 * Copies rows into a MatrixCursor with the same 23 columns. In offline mode only rows whose
	 * path in column 7 points to an existing file are kept; otherwise every row is copied. Index
	 * 19 repeats the name _id, so readers use column indexes, not names.
	 */
	public Cursor filterOfflineSongsIfOfflineMode(Cursor cursor) {
		final String c[] = {
				"_id",
				"id_song",
				"songs_title",
				"songs_cover_url",
				"songs_duration",
				"songs_media_url",
				"songs_key_url",
				"songs_offline_path",
				"songs_offline_size",
				"songs_offline_type",
				"songs_offline_ENTITY",
				"songs_offline_ENTITY_ID",
				"favorites_position",
				"songs_key",
				"songs_unavailable",
				"enabled",
				"artists_title",
				"id_artist",
				"id_album",
				"_id",
				"playlist_songs_deleted",
				"playlist_songs_synced",
				"playlist_songs_position"
		};
		MatrixCursor cursorCloned = new MatrixCursor(c);
		if (cursor != null && cursor.moveToFirst()) {
			do{
				String cursorPath = cursor.getString(7);
				boolean available;


				available = !(cursorPath == null || "".equals(cursorPath)) && new File(cursorPath).exists();
				if (!UserUtils.isOfflineMode() || available) {
					cursorCloned.addRow(new String[]{
							cursor.getString(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getString(4),
							cursor.getString(5),
							cursor.getString(6),
							cursor.getString(7),
							cursor.getString(8),
							cursor.getString(9),
							cursor.getString(10),
							cursor.getString(11),
							cursor.getString(12),
							cursor.getString(13),
							cursor.getString(14),
							cursor.getString(15),
							cursor.getString(16),
							cursor.getString(17),
							cursor.getString(18),
							cursor.getString(19),
							cursor.getString(20),
							cursor.getString(21),
							cursor.getString(22)
					});
				}
			} while(cursor.moveToNext());
		}
		return cursorCloned;
	}

	private SortAndFilterController mSortFilterController;

	/**
	 * Builds a MatrixCursor of the rows that match the search text by title (column 2) or artist
	 * (column 16), ignoring case, and records whether a filter is active. An empty match keeps
	 * every row, because every string contains "". A row with a null title makes the whole result
	 * null. A null or empty input gives an empty cursor.
	 */
	private Cursor filterSongs(Cursor cursor, String match)  {

		if (match != null && !match.isEmpty()) {
            isFiltered = true;
        } else {
            isFiltered = false;
		}
		mListController.setSortEnabled(shouldEnableSort());
        final String c[] = {
				"_id",
				"id_song",
				"songs_title",
				"songs_cover_url",
				"songs_duration",
				"songs_media_url",
				"songs_key_url",
				"songs_offline_path",
				"songs_offline_size",
				"songs_offline_type",
				"songs_offline_ENTITY",
				"songs_offline_ENTITY_ID",
				"favorites_position",
				"songs_key",
				"songs_unavailable",
				"enabled",
				"artists_title",
				"id_artist",
				"id_album",
				"_id",
				"playlist_songs_deleted",
				"playlist_songs_synced",
				"playlist_songs_position"
		};
		MatrixCursor cursorCloned = new MatrixCursor(c);

		if (cursor != null && cursor.moveToFirst() && match != null) {

			// The text is split on whitespace into words, and also kept whole for the substring
			// test.
			String substrings[] = match.toLowerCase().split("\\s+");
			String matchInsensitive = match.toLowerCase();
			do {
				boolean contains1 = false;
				boolean contains2 = false;
				boolean contains3 = false;



					if (cursor.getString(2)==null)
						return null;

					String cursorString = cursor.getString(2).toLowerCase();
					String cursor16 = null;

					if (cursor.getString(16)!=null)
						cursor16 = cursor.getString(16).toLowerCase();

					contains1 = false;
					contains2 = false;
					// First test: every word must appear in the title or the artist, and at least
					// one of each must hit. Example: "love queen" on title "Love of my life" by
					// "Queen" matches.
					for (String substring : substrings)
					{
						boolean cont1 = false;
						boolean cont2 = false;
						if (!substring.isEmpty()) {

							if(cursorString.contains(substring)) {
								cont1 = true;
								contains1 = true;
							}
							if(cursor16 !=null && cursor16.contains(substring)) {
								cont2 = true;
								contains2 = true;
							}
							if (!cont1 && !cont2) {
								contains1 = false;
								contains2 = false;
								break;
							}
						}
					}
					if (contains1 && contains2)
						contains3 = true;

					// Second test: the whole text as a substring of the title or the artist, which
					// lets "bohemian rh" match "Bohemian Rhapsody".
					if (!contains3) {
						if (cursorString.contains(matchInsensitive)) {
							contains3 = true;
						}
						if (cursor16 != null && cursor16.contains(matchInsensitive)) {
							contains3 = true;
						}
					}

					// Third test: all words inside the title alone, or all words inside the artist
					// alone.
					if (!contains3) {
						contains1 = false;
						contains2 = false;
						for (String substring : substrings)
						{
							if (!substring.isEmpty()) {
								if (cursorString.contains(substring))
									contains1 = true;
								else {
									contains1 = false;
									break;
								}
							}
						}
						for (String substring : substrings)
						{
							if (!substring.isEmpty()) {
								if (cursor16 != null && cursor16.contains(substring))
									contains2 = true;
								else {
									contains2 = false;
									break;
								}
							}
						}
						if (contains1 || contains2)
							contains3 = true;
					}
					String cursorPath = cursor.getString(7);
					boolean available = false;
					if (cursorPath != null && !"".equals(cursorPath))
						available = new File(cursorPath).exists();

					// In offline mode rows without a downloaded file never match.
					if (UserUtils.isOfflineMode() && !available)
						contains3 = false;

					if (contains3) {
						cursorCloned.addRow(new String[]{
								cursor.getString(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16),
								cursor.getString(17),
								cursor.getString(18),
								cursor.getString(19),
								cursor.getString(20),
								cursor.getString(21),
								cursor.getString(22)
						});
					}

			} while (cursor.moveToNext());
			return cursorCloned;
		}
        return cursorCloned;
	}

	/**
	 * Order matters: songsCursor takes the full list before the adapter gets the filtered,
	 * offline-trimmed copy, since playback and later filtering read songsCursor.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (getActivity() != null) {
			if (cursor != null) {

				if (!coverUpdated) {
					updateCover();
				}
                Cursor oldCursor = null;

                songsCursor = filterSongs(cursor, "");
				if(mSortFilterController.isFiltered()) {
					oldCursor = filterSongs(cursor, mSortFilterController.getFilter());
				} else {
                    oldCursor = cursor;

                }
				if (UserUtils.isOfflineMode() && oldCursor != null) {
					oldCursor = filterOfflineSongsIfOfflineMode(oldCursor);
				}
				mAdapter.updateSongsCursor(oldCursor);
                // When the player is playing this playlist, the queue is reopened in the new order
                // with the current track's index, so playback follows reorders and sorts; indexOf
                // gives -1 when the current track is gone.
                SongPlayDescriptor descriptor = Quicklist.getInstance().getCurrentSongPlayDescriptor();
                String identifier = descriptor.getIdentifier();
				if (identifier != null && identifier.equals(mPlaylistId)) {
                    String array[] = MusicUtils.getSongListForCursor(songsCursor);
                    String id = Quicklist.getInstance().getCurrentTrack();

                    int pos = Arrays.asList(array).indexOf(id);

                    SongPlayDescriptor descriptor1 = new SongPlayDescriptor(
                            TagFromEnum.FROM_PLAYLIST, mPlaylistId, pos);

                    Quicklist.getInstance().open(array, descriptor1);

                }
				// Only a non-empty result enables download and filtering and hides the preloader.
				if (cursor.getCount() > 0) {

					mDownloadIB.setEnabled(true);
					mDownloadIB.getBackground().setColorFilter(null);
					mSortFilterController.setEnabled(true);
					updateLoadingProgressBarVisibility();
				}
				// Read again: songs saved while the page was away sent it no events.
				mOfflineSongsCount = DatabaseHelper.getOfflineSongs(mPlaylistId);
				UserUtils.setOfflinePlaylistCount(mPlaylistId, mOfflineSongsCount);

				// Built from the raw cursor, so it includes songs filtered out or unavailable
				// offline.
				songsIds = new ArrayList<>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					songsIds.add(cursor.getString(1));
				}
				// Taken from the first load that has songs only; later loads leave the manifest
				// lists alone.
				if (mUncachedManifests == null && songsIds.size() != 0) {
					mUncachedManifests = new ArrayList<>(songsIds);
					mPendingCacheManifest = new ArrayList<>();
				}
				updateInterface();
				// Auto-play runs once, on the first load where the adapter has songs.
				if (firstTimePlay && getArguments() != null && getArguments().getBoolean(PLAYLIST_PLAY)
						&& mAdapter.getSongsCursor().getCount()>0) {
					playAction(false);
					firstTimePlay = false;
				}
				updateDownloadButton();
			}
			setProgressBarSyncVisibility(View.INVISIBLE);

		}


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onRefresh() {
		updateInterface();
		updateDownloadButton();
	}

	/**
	 * List adapter and drop listener. Row 0 is a placeholder as tall as the header; rows 1 to n
	 * are songs. mListMapping overrides list-row to cursor-row lookups only where a drop moved
	 * rows; a missing key means the same number.
	 */
	class PlaylistAdapter extends BaseAdapter implements DragSortListener {
		private static final int TYPE_SONG = 0;
		private static final int TYPE_PLACEHOLDER = 1;

		private LayoutInflater mInflater;
		private Cursor mSongsCursor;
		/**
		 * One entry per list row: the placeholder, then one song entry per cursor row.
		 */
		private ArrayList<Integer> mCellTypes = new ArrayList<Integer>(512);
		public SparseIntArray mListMapping = new SparseIntArray();
		/**
		 * Removed rows are hidden by subtracting them from getCount.
		 */
		private ArrayList<Integer> mRemovedCursorPositions = new ArrayList<Integer>();
		private PopupMenuWindow mPopupMenu;
		/**
		 * Index of the first song row: 1 when there are songs, -1 when the cursor is empty.
		 */
		private int mSongStart = 0;

		class SongViewHolder {
			SquareImageViewPicasso thumbNIV;
			FrameLayout downloadContainer;
			ImageView downloadMarkIV;
			ImageView downloadProgressIV;
			ImageView downloadWaitingIV;
			ImageView sortHandleIV;
			TextView titleTV;
			TextView durationTV;
			TextView subtitleTV;
			ImageButton overflowIB;
			ImageView favoriteIV;
			ImageView playIndicator;
			ImageView unavailableIV;
			ProgressBar progressBar;
		}

		public PlaylistAdapter() {
			mInflater = LayoutInflater.from(Utils.getContext());
			mPopupMenu = new PopupMenuWindow(getActivity());
		}

		public Cursor getSongsCursor() {
			return mSongsCursor;
		}

		List<String> coverList = new ArrayList<>();
		/**
		 * A null cursor is ignored. Sorting needs at least 2 rows. The mappings are cleared
		 * because they refer to rows of the old cursor; covers load in the background and the cell
		 * types are rebuilt.
		 */
		public void updateSongsCursor(Cursor songsCursor) {
			if (songsCursor != null) {
				mListController.setSortEnabled(shouldEnableSort() && songsCursor.getCount() > 1);

				resetMappings();
				synchronized (this) {
					mSongsCursor = songsCursor;
					getCovers(mSongsCursor);
					validateCursorsAndUpdate();
				}

			}
		}

		private void resetMappings() {
			mListMapping.clear();
			mRemovedCursorPositions.clear();
		}

		/**
		 * Reads the cover URL (column 3) of every row on a background thread, holding the cursor's
		 * lock so UI-thread code that also locks it cannot move it mid-loop. The list replaces
		 * coverList on the UI thread and triggers a redraw; rows drawn before that use the blank
		 * cover.
		 */
		private void getCovers(Cursor cursor) {
			if (mSongsCursor != null && !mSongsCursor.isClosed())
			{
				AsyncTask<Void, Void, ArrayList<String>> coversTask = new AsyncTask<Void, Void, ArrayList<String>>() {
					private Cursor cursorToWork = null;
					public AsyncTask<Void, Void, ArrayList<String>> init (Cursor cursor) {
						cursorToWork = cursor;
						return this;
					}

					// This is run in a background thread
					@Override
					protected ArrayList<String> doInBackground(Void... profile) {
						ArrayList<String> tmpCoverList = new ArrayList<>();

						if (cursorToWork != null && !cursorToWork.isClosed())
							synchronized (cursorToWork) {
							for(int i = 0; i<cursorToWork.getCount(); i++) {
								cursorToWork.moveToPosition(i);
								tmpCoverList.add(cursorToWork.getString(3));
							}
							}
						return tmpCoverList;
					}

					@Override
					protected void onPostExecute(ArrayList<String> result) {
						if (getActivity() != null) {
							coverList = result;
							notifyDataSetChanged();

						}
					}
				}.init(mSongsCursor);
				coversTask.execute();
			}
		}

		/**
		 * from and to are list rows, counting the placeholder. The rows in between shift one place
		 * toward from, and the dragged row's cursor row lands at to. Example: an identity map with
		 * a drag from 3 to 1 gives map[3]=2, map[2]=1, map[1]=3, so rows 1 to 3 show cursor rows
		 * 3, 1, 2. During a playlist sync the drop is refused and the redraw puts the row back.
		 */
		@Override
		public void drop(int from, int to) {
			mViewIsDragged = false;
			if (!SyncService.getIsSyncPlaylistInProgress()) {
				if (from != to) {
					int i;
					int cursorFrom = mListMapping.get(from, from);

					if (from > to) {
						for (i = from; i > to; i--) {
							mListMapping.put(i, mListMapping.get(i - 1, i - 1));
						}
					} else {
						for (i = from; i < to; i++) {
							mListMapping.put(i, mListMapping.get(i + 1, i + 1));
						}
					}
					mListMapping.put(to, cursorFrom);
					cleanMapping();
					notifyDataSetChanged();
					// The database update works in query rows, which have no placeholder, so both
					// positions drop by one.
					updatePlaylist(from - 1, to - 1);

				}
			} else {
				showRetryActionAlert();
				notifyDataSetChanged();
			}
		}

		/**
		 * Records the removed cursor row once, shifts every later list row up by one, and drops
		 * the now-unused last key.
		 */
		@Override
		public void remove(int which) {
			int cursorPos = mListMapping.get(which, which);
			if (!mRemovedCursorPositions.contains(cursorPos)) {
				mRemovedCursorPositions.add(cursorPos);
			}
			LogUtils.LOGE("PlaylistFragment", "Remove which: " + which + " cursorPos: " + cursorPos);
			int count = getCount();
			for (int i = which; i < count; i++) {
				mListMapping.put(i, mListMapping.get(i + 1, i + 1));
			}
			mListMapping.delete(count);

			cleanMapping();
			notifyDataSetChanged();
		}

		@Override
		public void drag(int from, int to) {

		}

		/**
		 * Entries that map a row to itself are dropped, so the map only holds moved rows. Keys are
		 * collected first because deleting while walking by index would shift later indexes.
		 */
		private void cleanMapping() {
			ArrayList<Integer> toRemove = new ArrayList<Integer>();
			int count = mListMapping.size();
			for (int i = 0; i < count; i++) {
				if (mListMapping.keyAt(i) == mListMapping.valueAt(i)) {
					toRemove.add(mListMapping.keyAt(i));
				}
			}
			count = toRemove.size();
			for (int i = 0; i < count; i++) {
				mListMapping.delete(toRemove.get(i));
			}
		}

		/**
		 * True only when a cursor is set and has at least one row.
		 */
		public boolean isDataSourceComplete() {
			return isDataSourceAvailable() && mSongsCursor.getCount() > 0 ;
		}

		public boolean isDataSourceAvailable() {
			return mSongsCursor != null;
		}

		private void validateCursorsAndUpdate() {
			if (isDataSourceAvailable()) {
				buildTypeArrayAndUpdate();
			}

		}

		/**
		 * Example: 3 songs give [PLACEHOLDER, SONG, SONG, SONG], a count of 4 and mSongStart 1.
		 */
		private void buildTypeArrayAndUpdate() {
			mCellTypes.clear();
			mCellTypes.add(TYPE_PLACEHOLDER);
			if (mSongsCursor.getCount() > 0) {
				for (int i = 0; i < mSongsCursor.getCount(); i++) {
					mCellTypes.add(TYPE_SONG);
				}
			}
			mSongStart = mCellTypes.indexOf(TYPE_SONG);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Positions past the list are treated as songs.
			return (mCellTypes != null && mCellTypes.size() > position) ? mCellTypes.get(position) : TYPE_SONG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}


		@Override
		public int getCount() {
			return mCellTypes.size() - mRemovedCursorPositions.size();
		}

		@Override
		public Boolean getItem(int position) {
			boolean available = false;
			if (mSongsCursor.moveToPosition(position))
			{
				String cursorPath = mSongsCursor.getString(7);
				available = !(cursorPath == null || "".equals(cursorPath)) && new File(cursorPath).exists();
			}
			return available;
		}

		public String getSongId(int position) {
				// Song id (column 1) at a cursor row, or null when the row does not exist.
				return mSongsCursor.moveToPosition(position) ? mSongsCursor.getString(1) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_SONG;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The list row goes through the mapping first. The type is read at the mapped row, and
			// the song's cursor row is that minus mSongStart. Example: list row 2 mapped to 3
			// draws cursor row 2.
			int cursorPosition = mListMapping.get(position, position);

			switch (getItemViewType(cursorPosition)) {
				case TYPE_SONG:
					// Cleared before each song cell so only ids first seen in this cell are
					// pushed; one id uses pushSongId, several use pushSongIds.
					if (mPendingCacheManifest != null) {
						mPendingCacheManifest.clear();
					}

					convertView = configureSongCell(convertView, cursorPosition - mSongStart, parent);
					if (mPendingCacheManifest != null && mPendingCacheManifest.size() != 0) {
						if (mPendingCacheManifest.size() == 1) {
							ManifestCacheManager.getInstance().pushSongId(mPendingCacheManifest.get(0));
						} else {
							ManifestCacheManager.getInstance().pushSongIds(mPendingCacheManifest);
						}
					}
					break;

				case TYPE_PLACEHOLDER:
					convertView = configurePlaceholderView(convertView);
					break;
			}
			return convertView;
		}

		/**
		 * The placeholder reserves the header's height plus the status bar and half the sort
		 * margin, so the first song starts below the header. Its size is set when the view is
		 * created, from the header's measured size: on Back the kept rows come before the page's
		 * first layout, when the header has been measured but has no height yet.
		 */
		private View configurePlaceholderView(View convertView) {
			if (convertView == null) {
				convertView = new View(getActivity());
				int playlistSortMargin = (int) getResources().getDimension(R.dimen.playlist_header_sort_margin);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						mHeader.getMeasuredWidth(), (int) (mHeader.getMeasuredHeight() + getStatusBarHeight() + playlistSortMargin * 0.5)));
			}
			return convertView;
		}

		/**
		 * Binds one song row using the view holder kept in the view's tag, while holding the
		 * cursor's lock. Columns: 1 song id, 2 title, 3 cover, 5 media URL, 7 offline path, 12
		 * favourites position (non-zero means favourite), 15 enabled flag, 16 artist, 17 artist
		 * id, 18 album id, 19 playlist row id.
		 */
		private View configureSongCell(View convertView, final int position, ViewGroup parent) {
			final SongViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_song_mini_playlist, parent, false);
				holder = new SongViewHolder();
				holder.thumbNIV = (SquareImageViewPicasso) convertView.findViewById(R.id.song_iv_thumb);
				holder.titleTV = (TextView) convertView.findViewById(R.id.song_tv_title);
				holder.subtitleTV = (TextView) convertView.findViewById(R.id.song_tv_artist);

				holder.overflowIB = (ImageButton) convertView.findViewById(R.id.song_btn_overflow);
				holder.playIndicator = (ImageView) convertView.findViewById(R.id.quick_playIndicator);

				holder.downloadContainer = (FrameLayout) convertView.findViewById(R.id.song_offline_container);
				holder.downloadMarkIV = (ImageView) convertView.findViewById(R.id.song_iv_offline);
				holder.downloadProgressIV = (ImageView) convertView.findViewById(R.id.song_progress_iv_offline);
				holder.downloadWaitingIV = (ImageView) convertView.findViewById(R.id.song_waiting_iv_offline);
				holder.sortHandleIV = (ImageView) convertView.findViewById(R.id.song_iv_sort_handler);
				holder.unavailableIV = (ImageView) convertView.findViewById(R.id.song_iv_unavailable);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.horizontal_progressbar);

				UIUtils.setRobotoMediumTypeface(holder.titleTV);
				UIUtils.setRobotoRegularTypeface(holder.subtitleTV);
				convertView.setTag(holder);
			} else {
				holder = (SongViewHolder) convertView.getTag();
			}

			if (!mSongsCursor.isClosed()) {

				synchronized (mSongsCursor) {

					mSongsCursor.moveToPosition(position);
					// A row is marked current only when the track id matches and the player's
					// position maps to this row, so two copies of one song are not both marked.
					// While playing, an indicator replaces the thumbnail; paused, the thumbnail
					// stays but the title is bold.
					int pos = Quicklist.getInstance().getCurrentPosition();
					if (Quicklist.getInstance().getCurrentTrack() != null
							&& Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1))
							&& Quicklist.getInstance().getPosition(pos, true) == position) {
						if (PlayerController.getInstance().isPlaying()) {
							holder.playIndicator.setVisibility(View.VISIBLE);
							holder.thumbNIV.setVisibility(View.GONE);
						} else {
							holder.playIndicator.setVisibility(View.GONE);
							holder.thumbNIV.setVisibility(View.VISIBLE);
						}
						holder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);

					} else {
						holder.playIndicator.setVisibility(View.GONE);
						holder.thumbNIV.setVisibility(View.VISIBLE);
						holder.titleTV.setTypeface(Typeface.DEFAULT);

					}

					// A song without an existing downloaded file counts as unavailable; in offline
					// mode its text is disabled and its menu hidden.
					boolean unavailable;
					final String cursorPath = mSongsCursor.getString(7);
					unavailable = !(cursorPath != null && !cursorPath.equals("") && new File(cursorPath).exists());
					final String songId = mSongsCursor.getString(1);

					final String songTitle = mSongsCursor.getString(2);
					final String artistTitle = mSongsCursor.getString(16);
					final String albumId = mSongsCursor.getString(18);
					final String artistId = mSongsCursor.getString(17);
					final int playlistSongsId = mSongsCursor.getInt(19);
					final boolean isFavorite = mSongsCursor.getInt(12) != 0;
					final boolean whichEnabled = mSongsCursor.getInt(15) == 1;

					// Covers come from the list built by getCovers, indexed by cursor row; until
					// it covers this row, the blank cover is shown.
					if (coverList != null && coverList.size() > mSongsCursor.getPosition()) {
						try {
							ImageUtils.loadPicasso(holder.thumbNIV, coverList.get(mSongsCursor.getPosition()),
                                R.drawable.blank_song, getResources().getDimensionPixelSize(R.dimen.cover_medium));
						} catch (IndexOutOfBoundsException e) {
							holder.thumbNIV.setImageDrawable(getResources().getDrawable(R.drawable.blank_song));
							LogUtils.LOGE("LoadPicasso", e.getMessage().toString());
						}

					} else {
						holder.thumbNIV.setImageDrawable(getResources().getDrawable(R.drawable.blank_song));
					}
					// First time this song is drawn: its id is queued for manifest caching and
					// dropped from the uncached list.
					if (mUncachedManifests != null && mUncachedManifests.contains(songId)) {
						mPendingCacheManifest.add(songId);
						mUncachedManifests.remove(songId);
					}

					holder.titleTV.setText(songTitle);
					holder.subtitleTV.setText(artistTitle);

					holder.titleTV.setEnabled(!UserUtils.isOfflineMode() || !unavailable);
					holder.subtitleTV.setEnabled(!UserUtils.isOfflineMode() || !unavailable);

					holder.overflowIB.setVisibility((UserUtils.isOfflineMode() && unavailable) ? View.INVISIBLE : View.VISIBLE);
					holder.sortHandleIV.setVisibility(shouldEnableSort() ? View.VISIBLE : View.GONE);
					holder.overflowIB.setVisibility((UserUtils.isOfflineMode() && unavailable) ? View.INVISIBLE : View.VISIBLE);
					holder.sortHandleIV.setVisibility(shouldEnableSort() ? View.VISIBLE : View.GONE);

					// Download details for this single song: the media URL with ".hi" appended, a
					// file name of "title - artist", and this playlist as the source.
					final DownloadInfo info = new DownloadInfo();
					info.songId = songId;
					info.url = mSongsCursor.getString(5) + ".hi";
					info.filename = mSongsCursor.getString(2) + " - " + mSongsCursor.getString(16);
					info.coverUrl = mSongsCursor.getString(3);
					info.entityFrom = TagFromEnum.FROM_PLAYLIST;
					info.entityId = mPlaylistId;
					info.isSongBySong = true;
					info.offlinePath = mSongsCursor.getString(7);
					DownloadUtils.updateDownloadUi(unavailable, holder.downloadContainer,
							info, holder.downloadMarkIV, holder.downloadProgressIV,
							holder.downloadWaitingIV, holder.progressBar);
					// Rows whose enabled flag (column 15) is not 1 are dimmed to 0.25 or 0.13
					// alpha, show the unavailable mark, and cannot start a download.
					if (whichEnabled) {
						holder.unavailableIV.setVisibility(View.GONE);
						holder.thumbNIV.setAlpha(1f);
						holder.titleTV.setAlpha(1f);
						holder.subtitleTV.setAlpha(1f);
						holder.downloadMarkIV.setAlpha(1f);
						holder.downloadProgressIV.setAlpha(1f);
						holder.downloadWaitingIV.setAlpha(1f);
						holder.overflowIB.setAlpha(1f);
						holder.downloadContainer.setEnabled(true);

					} else
					{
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
					// Offline the menu is hidden entirely (GONE), overriding the INVISIBLE set
					// above.
					if (UserUtils.isOfflineMode()) {
						holder.overflowIB.setVisibility(View.GONE);
					} else {
						mPopupMenu.setLocation("/playlist/" + mPlaylistTitle.toLowerCase().replace(" ", "_"));
						holder.overflowIB.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								closeSearchKeyboard();
								mPopupMenu.showSong(view, songId, songTitle, artistTitle, albumId, artistId, mPlaylistId,
										playlistSongsId, !isFavorite, false, true,
										mPlaylistEditable, info, whichEnabled);
							}
						});
					}

				}
				}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			if (mSongsCursor != null && !mSongsCursor.isClosed())
				synchronized (mSongsCursor) {
					mSongsCursor.moveToFirst();
				}
			super.notifyDataSetChanged();
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from other pages do not remain.
		menu.clear();
		inflater.inflate(R.menu.playlist_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Drag-sort controller that keeps the placeholder row (position 0, mDivPos) fixed, closes the
	 * search keyboard on touch, and grows the dragged row when the finger moves right.
	 */
	class CustomController extends DragSortController {

		private int mDivPos = 0;

		private int mPos = 0;
		private int mOrigHeight = -1;

		public CustomController(DragSortListView dslv) {
			super(dslv);
			setBackgroundColor(0);
		}


		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			closeSearchKeyboard();
			return super.onTouch(v, ev);

		}
		/**
		 * A drag starts only when sorting is enabled, the hit is not row 0, and the touch is in
		 * the left third of the list. Example: width 1080 allows x below 360. Any other touch
		 * returns MotionEvent.INVALID_POINTER_ID, which is -1.
		 */
		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			if ((res != mDivPos) && isSortEnabled()) {
				int width = mListView.getWidth();
				if ((int) ev.getX() < width / 3) {
					mViewIsDragged = true;
				} else {
					res = MotionEvent.INVALID_POINTER_ID;
				}
			} else {
				res = MotionEvent.INVALID_POINTER_ID;
			}
			return res;
		}

		@Override
		public int flingHandleHitPosition(MotionEvent ev) {
			// Position 0 is the placeholder, so a fling there becomes -1.
			int pos = super.flingHandleHitPosition(ev);
			if (pos == 0) {
				pos = -1;
			}
			return pos;
		}

		@Override
		public View onCreateFloatView(int position) {

			// Remembers the dragged row so onDragFloatView knows on which side of row 0 it
			// started.
			mPos = position;

			return super.onCreateFloatView(position);
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

		/**
		 * Past the list's middle the floating row grows: scale = (x - width/2) / (width/5).
		 * Example: width 1080 and x 864 give (864 - 540) / 216 = 1.5, one and a half times the
		 * original height; below 1 it keeps its original height. While row 0 is the first visible
		 * row, the float view cannot cross it.
		 */
		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

			final int first = mListView.getFirstVisiblePosition();
			final int lvDivHeight = mListView.getDividerHeight();

			if (mOrigHeight == -1) {
				mOrigHeight = floatView.getHeight();
			}

			View div = null;
			if (first == mDivPos) {
				div = mListView.getChildAt(mDivPos);
			}

			if (touchPoint.x > mListView.getWidth() / 2) {
				float scale = touchPoint.x - (float) (mListView.getWidth() / 2);
				scale = scale / (float) (mListView.getWidth() / 5);
				LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(mOrigHeight, (int) (scale * mOrigHeight));
				floatView.setLayoutParams(lp);
			}

			if (div != null) {
				if (mPos > mDivPos) {
					// don't allow floating View to go above
					// section divider
					final int limit = div.getBottom() + lvDivHeight;
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else {
					// don't allow floating View to go below
					// section divider
					final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		closeSearchKeyboard();
		// Search closes the search page when it sits just below this one; otherwise a new search
		// opens, at most once per 500 ms. Unfollow repeats the follow button's check for offline
		// songs that would be deleted. Share is refused in offline mode.
		switch (item.getItemId()) {

			case R.id.search_playlist:
				// The search page is treated as open only when its tag is found and the
				// second-to-last fragment is a SearchFragment; going back then returns to it.
				if (getActivity().getSupportFragmentManager().findFragmentByTag("search_fragment_tag") != null
						&& getActivity().getSupportFragmentManager().getFragments().size() >= 2 &&
						(getActivity().getSupportFragmentManager().getFragments().get(
								getActivity().getSupportFragmentManager().getFragments().size() - 2) instanceof SearchFragment)) {
					getActivity().onBackPressed();
				} else if (TimeTracker.getmPreventTimer() < System.currentTimeMillis() - 500) {
					LogUtils.LOGE("SEARCH", "SE RECREEAZA");
					TimeTracker.setmPreventTimer(System.currentTimeMillis());
					((MainActivity) getActivity()).switchContent(SearchFragment.newInstance("/playlist/"), false, false,
							"search_fragment_tag");
					disableMaterialDesign();
				}
				break;
			case R.id.menu_playlist_rename:
				FacebookAnalyticsLogs.logPlaylistRenameEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf
						(mPlaylistFollowersCount));
				showRenamePlaylistDialog();
				break;
			case R.id.menu_playlist_follow:
				FacebookAnalyticsLogs.logPlaylistFollowEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf
						(mPlaylistFollowersCount));
				KissMetricsHelper.markPlaylistFollowed(mPlaylistId, mPlaylistTitle);
				followPlaylist();
				break;
			case R.id.menu_playlist_unfollow:
				FacebookAnalyticsLogs.logPlaylistUnfollowEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf
						(mPlaylistFollowersCount));
				boolean isSongInOtherPlaylist = false;
				boolean isSongToBeDeleted = false;
				String songsIds[] = DatabaseHelper.getPlaylistOfflineSongIds(mPlaylistId);
				if (songsIds != null && songsIds.length > 0) {
					for (String songId : songsIds) {
						if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
								&& DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
								&& DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length > 1) {
							isSongInOtherPlaylist = true;
						} else {
							isSongToBeDeleted = true;
						}
					}
				}
				if (songsIds != null && songsIds.length > 0 && isSongToBeDeleted) {
					showConfirmUnfollowDialog(isSongInOtherPlaylist);
				} else {
					followPlaylist();
				}
				break;

			case R.id.menu_playlist_share:
				if (!UserUtils.isOfflineMode()) {
					FacebookAnalyticsLogs.logPlaylistShareEvent(mPlaylistTitle, String.valueOf(mPlaylistSongsCount), String.valueOf
							(mPlaylistFollowersCount));
					ShareUtils.sharePlaylist(getActivity(), mPlaylistId, mPlaylistTitle);
				} else if (getActivity() != null) {
					Crouton.makeText(getActivity(), R.string.offline_mode_no_share,
							Constants.CROUTON_STYLE_ALERT, croutonView).show();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (getActivity() != null && ((MainActivity) getActivity()).getSlidingPlayer() != null) {
            boolean playerOpened = ((MainActivity) getActivity()).getSlidingPlayer().isOpened();
            MenuItem item = menu.findItem(R.id.menu_playlist_rename);
            if (item != null) {
                if (!mPlaylistMine || !mPlaylistEditable || playerOpened) {
                    item.setVisible(false);
                }
            }
            item = menu.findItem(R.id.menu_playlist_follow);
            MenuItem unfollowItem = menu.findItem(R.id.menu_playlist_unfollow);

            if (unfollowItem != null && item != null) {
                unfollowItem.setVisible(false);
                item.setVisible(false);
            }
            if (isPlaylistFollowed) {
                if (unfollowItem != null && item != null) {
                    if (!mPlaylistMine || playerOpened) {
                        unfollowItem.setVisible(true);
                        item.setVisible(false);
                    }
                }
            } else {
                if (item != null && unfollowItem != null) {
                    if (!mPlaylistMine || playerOpened) {
                        item.setVisible(true);
                        unfollowItem.setVisible(false);
                    }
                }
            }

            item = menu.findItem(R.id.menu_add_playlist);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_playlist_share);
            if (item != null) {
                if ((mPlaylistMine && !mPlaylistEditable) || playerOpened) {
                    item.setVisible(false);
                }
            }
            item = menu.findItem(R.id.search_playlist);
            if (item != null && !UserUtils.isOfflineMode()) {
                item.setVisible(true);
            } else if (item != null){
                item.setVisible(false);
            }
        }
	}
	/**
	 * Clearing the filter view's focus closes the keyboard; sorting is then checked again, since
	 * typing had turned it off.
	 */
	private void closeSearchKeyboard() {
		if (mSortFilterView != null && mListController != null){
			mSortFilterView.clearFocus();
			mListController.setSortEnabled(shouldEnableSort());
		}
	}

	/**
	 * Redraws rows when the track or play state changes, moving the playing indicator.
	 */
	private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
		@Override
		protected void onMetaChanged() {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPlayStateChanged() {

			super.onPlayStateChanged();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onQueueChanged() {
		}
	};

	/**
	 * Enables the rename dialog's OK button only for a non-empty name that differs from every
	 * known playlist name; the comparison is exact and case-sensitive.
	 */
	private class TextValidator implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String name = s.toString();
			boolean enabled = true;
			if (s.length() == 0) {
				enabled = false;
			} else if (mCurrentPlaylistNames != null && mCurrentPlaylistNames.length != 0) {
				for (String playlistName : mCurrentPlaylistNames) {
					if (name.equals(playlistName)) {
						enabled = false;
						break;
					}
				}
			}
			mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * The OK button starts disabled and the validator enables it. On OK, the old title in the
	 * known-names list is replaced by the new one, so a later rename is checked against it. The
	 * rename goes through a sync, and the RENAME event then re-reads the title.
	 */
	private void showRenamePlaylistDialog() {
		final EditText input = new EditText(getActivity());

		input.setTextColor(getResources().getColor(R.color.black_actionBar));
		input.setHint(mPlaylistTitle);
		input.addTextChangedListener(new TextValidator());

		mAlertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(Utils.loadStringFromResource(R.string.rename_pls))
				.setMessage(Utils.loadStringFromResource(R.string.new_pls))
				.setView(input)
				.setPositiveButton(Utils.loadStringFromResource(R.string.button_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (mCurrentPlaylistNames == null) {
							mCurrentPlaylistNames = DatabaseHelper.getCurrentUsersPlaylistNames();
						}
						for (int i = 0; i < mCurrentPlaylistNames.length; i++) {
							if (mCurrentPlaylistNames[i].equals(mPlaylistTitle)) {
								mCurrentPlaylistNames[i] = value;
							}
						}
						SyncServiceHelper.trySyncPlaylistRename(mPlaylistId, value);
						updateInterface();
					}
				}).setNegativeButton(Utils.loadStringFromResource(R.string.button_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
		mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);


	}

	private void showDownload3GDialog() {
		View dialogView = View.inflate(getActivity(), R.layout.checkbox, null);
		final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.remember_this);
		String messageMobileData;
		// The size appears in the message only when the playlist reports more than 0 MB.
		if (mPlaylistMB != null && Integer.parseInt(mPlaylistMB) > 0) {
			messageMobileData = String.format(Utils.loadStringFromResource(R.string.download_mobile_notif_message_mb), mPlaylistMB);
		} else {
			messageMobileData = Utils.loadStringFromResource(R.string.download_mobile_notif_message);
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(Utils.loadStringFromResource(R.string.download_mobile_notif_title))
				.setMessage(messageMobileData)
				.setView(dialogView)
				.setPositiveButton(Utils.loadStringFromResource(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog, int whichButton) {
						// "Yes" with the box ticked stores the mobile permission. Every "yes" sets
						// the mobile-download flag, so the repeated startDownload passes its
						// network check.
						if (checkBox.isChecked()) {
							UserUtils.setDwdMobileEnabled(true);
							UserUtils.setUserMobileEnabled(true);
						}
						UserUtils.setMobileDownload(true);
						startDownload();
					}
				})
				.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				})
				.setNegativeButton(Utils.loadStringFromResource(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
							                    int whichButton) {
								// "No" with the box ticked stores the refusal; either way pending
								// downloads are cancelled.
								if (checkBox.isChecked()) {
									UserUtils.setDwdMobileEnabled(false);
									UserUtils.setUserMobileEnabled(false);
								}
								DownloadServiceHelper.cancelDownloads();
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Measures every row without limits and adds up the heights, placeholder included. Each row is
	 * created fresh, so callers use it only for lists under 8 rows.
	 */
	public int getTotalHeightofListView(ListView listView) {

		ListAdapter mAdapter = listView.getAdapter();

		int totalHeight = 0;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();

		}

		return totalHeight;
	}

	private class OfflineReceiver extends OfflineModeReceiver {

		/**
		 * Going offline or online changes which rows the query keeps, so the list reloads.
		 */
		@Override
		public void offlineModeEnabled(boolean enabled) {
			getLoaderManager().restartLoader(LOADER_SONGS, null, PlaylistFragment.this);
		}

	}

	private View.OnClickListener mDeleteFilesCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showConfirmDeleteDialog();
		}
	};

	private View.OnClickListener mPartialOptionsCL = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showPartialDownloadActions();
		}
	};

	/**
	 * Stop and delete options for a playlist that is downloading or queued. A queued playlist not
	 * at the head cannot be deleted: that option is greyed and disabled, and the click handler
	 * checks the queue again.
	 */
	private void showStopDownloadActions()
	{
		DisabledOptionsAdapter adapter;
		if (DownloadQueueManager.contains(mPlaylistId) &&
				DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) != 0) {

			// queued but not yet downloading: deleting is not offered
			adapter = new DisabledOptionsAdapter(
					new ArrayList<>(Arrays.asList(getString(R.string.stop_download), getString(R.string.delete_offline))),
					1);
		}
		else
		{
			adapter = new DisabledOptionsAdapter(
					new ArrayList<>(Arrays.asList(getString(R.string.stop_download), getString(R.string.delete_offline))),
					-1);

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int position) {
				if (position == 0) {
					stopDownload();
				}
				else if (!DownloadQueueManager.contains(mPlaylistId) ||
						DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) == 0)
				{
					showConfirmDeleteDialog();
				}
			}
		});
		builder.show();
	}

	/**
	 * Continue-or-delete options for a partly downloaded playlist. Offline, "continue" is greyed
	 * and disabled and only delete reacts.
	 */
	private void showPartialDownloadActions()
	{
		if (UserUtils.isOfflineMode()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// continuing the download is not possible while offline
			builder.setAdapter(new DisabledOptionsAdapter(
							new ArrayList<>(Arrays.asList(getString(R.string.continue_download), getString(R.string.delete_offline))),
							0), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int position) {
					if (position != 0) {
						showConfirmDeleteDialog();
					}
				}
			});
			builder.setCancelable(true);
			builder.show();
		}
		else {
			final CharSequence[] options = {
					getString(R.string.continue_download),
					getString(R.string.delete_offline)};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						startDownloadTask();
					} else {
						showConfirmDeleteDialog();
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * A playlist at the head of the queue (index 0) has its running download cancelled; a playlist
	 * further back is only dequeued.
	 */
	private void stopDownload()
	{
		if (DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) == 0) {
			DownloadServiceHelper.cancelCurrentDownload(mPlaylistId);
		} else if (DownloadQueueManager.contains(mPlaylistId)) {
			DownloadQueueManager.removeFromQueue(mPlaylistId);
		}
		updateDownloadButton();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the download as in progress for the UI right away; updateDownloadButton then
	 * recomputes the state from the queue.
	 */
	private void startDownloadTask()
	{
		downloadTask();
		mDownloadState = DOWNLOAD_IN_PROGRESS;
		updateDownloadButton();
		mAdapter.notifyDataSetChanged();
	}
	private boolean isHistory() {
		// The history playlist's id is "history_" plus the stored previous username.
		return mPlaylistId.equals("history_" + UserUtils.getOldUsername());
	}

	/**
	 * "top" marks the special playlist that is saved as a dated copy instead of followed.
	 */
	private boolean isSpecial() {
		return mPlaylistId.equals("top");
	}

	/**
	 * Values of mDownloadState.
	 */
	private static final int DOWNLOAD_NONE = 0;
	private static final int DOWNLOAD_IN_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_WAITING = 4;

	/**
	 * Derives the button state: downloading when the download manager holds the playlist and it is
	 * at the head of the queue; waiting when it is queued elsewhere; complete when every song is
	 * offline; otherwise idle. Example: 20 songs with 20 offline give COMPLETE, 12 of 20 give the
	 * idle button. History playlists are skipped.
	 */
	private void updateDownloadButton() {
		if (isAdded() && !isDetached() && !isHistory()) {
			mOfflineSongsCount = UserUtils.getOfflinePlaylistCount(mPlaylistId);
			if (DownloadQueueManager.downloadManagerContainsPlaylist(mPlaylistId) &&
					DownloadQueueManager.contains(mPlaylistId) &&
					DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) == 0) {
				mDownloadState = DOWNLOAD_IN_PROGRESS;
				updateButtonForProgress();
			} else if (DownloadQueueManager.contains(mPlaylistId)) {
				mDownloadState = DOWNLOAD_WAITING;
				updateButtonForFuture();
			} else if (mOfflineSongsCount > 0) {
				if (mOfflineSongsCount == mPlaylistSongsCount) {
					mDownloadState = DOWNLOAD_COMPLETE;
					updateButtonForCompletion();
				} else {
					mDownloadState = DOWNLOAD_NONE;
					reinitDownloadButton();
				}
			} else {
				mDownloadState = DOWNLOAD_NONE;
				reinitDownloadButton();
			}
		}
	}

	private void updateProgressSmooth(ProgressBar pb, int progress) {
		// Animates the bar's progress property to the new value over 200 ms, slowing at the end.
		ObjectAnimator progressAnimator = ObjectAnimator.ofInt(pb, "progress", progress);
		progressAnimator.setDuration(200);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();

	}


	private LoadingReceiver mPlaylistReceiver;
	/**
	 * from and to are query rows. Reads rows in playlist order and gives the moved song a position
	 * halfway between its new neighbours, read from column 5 of that projection. Example:
	 * positions 0 to 4, moving 1 down to 3 gives (3 + 4) / 2 = 3.5; moving 3 up to 1 gives (0 + 1)
	 * / 2 = 0.5. With no neighbour above, -1 is used; with none below, the song count, so moving
	 * to the last of 5 gives (4 + 5) / 2 = 4.5.
	 */
	private void updatePlaylist(int from, int to) {

		if (mAdapter.getSongsCursor() != null && getActivity() != null) {
			Cursor cursor = Utils.getContext().getContentResolver().query(PelletixContract.PlaylistSongs.CONTENT_URI,
					QueryPlaylistSongs.PROJECTION, "id_playlist =? AND playlist_songs_deleted = ?",
					new String[]{mPlaylistId, "0"},
					"playlist_songs.playlist_songs_position ASC");
			if (cursor != null) {
				double above,below;
				isDragging = true;
				if (cursor.moveToPosition((from < to) ? to : to - 1)) {
					above = cursor.getFloat(5);
				} else {
					above = -1;
				}

				if (cursor.moveToPosition((from < to) ? to + 1 : to)) {
					below = cursor.getFloat(5);
				} else {
					below = songsCursor.getCount();
				}

				cursor.moveToPosition(from);
				double oldPosition = cursor.getFloat(5);
				double newPosition = (above + below) / 2;

				DatabaseHelper.updatePlaylistSongPosition(mPlaylistId, oldPosition, newPosition);

				schedulePlaylistSave(true);
				cursor.close();
			}

		}
	}



	/**
	 * Reuses one runnable, so a new request replaces a queued save instead of adding one. now
	 * posts it at once; otherwise it runs after 5000 ms. The runnable clears itself, which tells
	 * onPause whether a save is still queued.
	 */
	private void schedulePlaylistSave(boolean now) {
		if (mSavePlaylistRunnable == null) {
			mSavePlaylistRunnable = new Runnable() {

				@Override
				public void run() {
					SyncServiceHelper.trySyncPlaylistSave(mPlaylistId);
					mSavePlaylistRunnable = null;
				}
			};
		}

		mHandler.removeCallbacks(mSavePlaylistRunnable);
		if (now) {
			mHandler.post(mSavePlaylistRunnable);
		} else {
			mHandler.postDelayed(mSavePlaylistRunnable, 5000);
		}
	}

	/**
	 * Downloading another user's playlist follows it first. The history playlist is not
	 * downloaded: its songs are saved as a new "History <date> (n)" playlist and the page goes
	 * back. Any other playlist is queued for download, and the download hint count is raised to 2
	 * so that hint does not appear again.
	 */
	private void downloadTask() {
		if (!mPlaylistMine && !isPlaylistFollowed) {
            followPlaylist();
        }
		if (isHistory()) {
			if(songsIds != null && !songsIds.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SyncServiceHelper.trySyncPlaylistSpecialSave(
                                        getCurrentSpecialName("History", true), songsIds);
                                UserUtils.setPlaylistsPagerScreen(0);
                                getActivity().onBackPressed();
                            }
                        });
            }
		} else {
			UserUtils.setHintRetryCount(2);
			// When other downloads have priority, a "pending" crouton tells the user this one
			// waits.
			if (!DownloadQueueManager.isPriorityEmpty()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (getActivity() != null && croutonView != null) {
							Crouton.makeText(getActivity(), R.string.dwd_pending,
									Constants.CROUTON_STYLE_NORMAL, croutonView).show();
						}
						updateDownloadButton();
						KissMetricsHelper.markDownloadedAction(
								wasAlreadySaved, true,
								type, mPlaylistId, mPlaylistTitle);
					}
				});
			}
			DownloadServiceHelper.downloadPlaylist(mPlaylistId);
		}
	}

	@Override
	public String getToBeSavedFragment() {
		return null;
	}

	/**
	 * Percentage is offline songs × 100 / total: 7 of 20 gives 35. Sorting is off during a
	 * download, and a click offers stop or delete.
	 */
	private void updateButtonForProgress() {
		mListController.setSortEnabled(false);
		mDownloadIV.setVisibility(View.GONE);
		mDownloadTV.setText(getString(R.string.downloading_now));
		mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_small_int));
		mDownloadIB.setOnClickListener(mCancelDownloadCL);
		mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
		updateProgressSmooth(mDownloadPB, (int) ((mOfflineSongsCount * 100.0) / (double)mPlaylistSongsCount));

	}

	/**
	 * "Downloaded · NN%" state; a click offers to continue or delete.
	 */
	private void updateButtonForPartial() {
		mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_small_int));
		mDownloadTV.setText(getString(R.string.downloaded) + " · " +
				((int)((mOfflineSongsCount * 100.0) / (double)mPlaylistSongsCount)) + "%");
		mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
		mDownloadIV.setVisibility(View.GONE);
		mDownloadDoneIV.setVisibility(View.GONE);
		mDownloadIB.setOnClickListener(mPartialOptionsCL);
		updateProgressSmooth(mDownloadPB, (int)((mOfflineSongsCount * 100.0) / (double)mPlaylistSongsCount));
		mListController.setSortEnabled(shouldEnableSort());
	}

	/**
	 * A click here offers to delete the offline files.
	 */
	private void updateButtonForCompletion() {
		mDownloadPB.setProgress(100);
		mDownloadTV.setText(getString(R.string.downloaded));
		mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_int));
		mDownloadTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
		mDownloadIV.setVisibility(View.GONE);
		mDownloadIB.setOnClickListener(mDeleteFilesCL);
		mDownloadDoneIV.setVisibility(View.VISIBLE);
		mListController.setSortEnabled(shouldEnableSort());
	}

	/**
	 * Queued behind other downloads: no progress yet, and a click offers to stop.
	 */
	private void updateButtonForFuture() {
		mDownloadIV.setVisibility(View.GONE);
		mDownloadTV.setText(getString(R.string.downloading_future));
		mDownloadTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_size_small_int));
		mDownloadIB.setOnClickListener(mCancelDownloadCL);
		mDownloadTV.setTextColor(getResources().getColor(android.R.color.white));
		mDownloadPB.setProgress(0);
		mListController.setSortEnabled(false);
	}

	/**
	 * Shows the history playlist already collapsed: the header and its backgrounds move up by the
	 * offset (recomputed here, as in the layout pass), and the header's own contents become
	 * transparent.
	 */
	private void translateMenuForHarcoded()
	{
			if(getActivity() != null && isHistory() ) {
				int playlistSortMargin = (int) getResources().getDimension(R.dimen.playlist_header_sort_margin);
				int offset = mHeader.getHeight() - ((MainActivity) getActivity()).getToolbar().getHeight();
				offset -= mSortFilterView.getHeight() + playlistSortMargin;

				mHeader.setTranslationY(-offset);
				mThumbBackgroundIV.setTranslationY(-offset);
				scrollingView.setTranslationY(-offset);
				scrollingView.setBackgroundColor(getResources().getColor(R.color.action_bar_color));
				mEmptyImg.setTranslationY(-offset);
				mHeaderTitleTV.setAlpha(0);
				mHeaderSubtitleTV.setAlpha(0);

				mFollowIB.setAlpha(0);
				mThumbIV.setAlpha(0);
				mUnavailableIV.setAlpha(0);
			}
	}

	/**
	 * Prepares the list for typing a filter: pads a short list as the filter does, then after 50
	 * ms scrolls by offset + lastY so the header ends exactly collapsed. Example: offset 288 and
	 * lastY -100 scroll 188 px more. With firstTime false, only the drag controller is set back as
	 * the touch listener.
	 */
	private void translateMenuForSearch(boolean firstTime)  {
		if (getActivity() != null) {
			if (firstTime) {

				if (mAdapter.getCount() < 8) {
					int totalHeightListView = getTotalHeightofListView(mListView);
					if (totalHeightListView < getScreenHeight() + offset) {
						int padding = getScreenHeight() - totalHeightListView + offset - getStatusBarHeight() * 2;
						mListView.setClipToPadding(false);
						if (Utils.hasKitKat()) {
							mListView.setPadding(0, 0, 0, Math.abs(padding));
						} else {
							mListView.setPadding(0, 0, 0, Math.abs(padding - getStatusBarHeight()));
						}
					}


				}

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.smoothScrollBy(offset + lastY, 100);
					}
				}, 50);
			} else {
				mListView.setOnTouchListener(mListController);
			}
		}
	}

    /**
     * Last header translation from onScrollChanged, reused when enableMaterialDesign runs again.
     */
    private int lastY = 0;
	/**
	 * l is the header's scroll position, negative once scrolled up, clamped to -offset. Example: l
	 * -500 with offset 288 gives -288. The fade ratio is the scrolled distance over the offset, so
	 * l -144 gives 0.5: the toolbar title half shown, the header contents half faded. A positive l
	 * gives 0.
	 */
	public void onScrollChanged(int l) {
		if (getActivity() != null && mHeader != null) {
			lastY = l;
			mHeader.setTranslationY(Math.max(l, -offset));
			mThumbBackgroundIV.setTranslationY(Math.max(l, -offset));
			scrollingView.setTranslationY(Math.max(l, -offset));
			mEmptyImg.setTranslationY(Math.max(l, -offset));
			float ratio = 0;
			if (-l > 0 && offset > 0) {
				ratio = ((float) Math.min(Math.max(-l, 0), offset)) / offset;
			}
	
			abTitle.setAlpha(ratio);
			mHeaderTitleTV.setAlpha(1 - ratio);
			mHeaderSubtitleTV.setAlpha(1 - ratio);
			mFollowIB.setAlpha(1 - ratio);
			mThumbIV.setAlpha(1 - ratio);
			mUnavailableIV.setAlpha(1 - ratio);
		}
	}

	/**
	 * List adapter for the download option dialogs that greys out and disables one position; -1
	 * disables none. The option list never changes, so observers are not kept.
	 */
	private class DisabledOptionsAdapter implements ListAdapter {

		List<String> adapterOptions;
		int disabledPosition;

		public DisabledOptionsAdapter(List<String> offlineOptions, int disabledPosition) {

			this.adapterOptions = offlineOptions;
			this.disabledPosition = disabledPosition;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver dataSetObserver) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

		}

		@Override
		public int getCount() {
			return adapterOptions.size();
		}

		@Override
		public Object getItem(int i) {
			return adapterOptions.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Ids come from the option text's hash; hasStableIds reports them as not stable.
			return adapterOptions.get(i).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			OfflineOptionsHolder holder;
			if (isAdded() && !isDetached()) {
				if (convertView == null) {
					convertView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.download_button_options_view, viewGroup, false);
					holder = new OfflineOptionsHolder();
					holder.optionTV = (TextView) convertView.findViewById(R.id.download_option_tv);
					convertView.setTag(holder);
				} else {
					holder = (OfflineOptionsHolder) convertView.getTag();
				}
				holder.optionTV.setText(adapterOptions.get(position));
				if (position == disabledPosition) {
					holder.optionTV.setTextColor(getResources().getColor(R.color.gray_grid_text));
				} else {
					holder.optionTV.setTextColor(getResources().getColor(R.color.color_black));
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int i) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return disabledPosition == -1;
		}

		@Override
		public boolean isEnabled(int i) {
			return i != disabledPosition;
		}

		class OfflineOptionsHolder {
			TextView optionTV;
		}
	}
}
