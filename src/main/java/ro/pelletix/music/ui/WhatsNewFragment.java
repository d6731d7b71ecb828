/*
 * Shows the discover home screen: one vertical RecyclerView whose WhatsNewAdapter is fed from six
 * cursor loaders over the app's content provider and from direct API responses. When the view is
 * created, the loaders start first so cached rows appear, and then sync-service and API requests
 * fetch fresh data. Bus events such as HomeItemEvent and RadioReceiverEvent restart the matching
 * loader, while keyword and playlist responses are saved to the database and handed to the adapter
 * at once. mKeywordId is shared by the playlist requests and the playlist loader, and
 * mEmptyPlaylistCacheKeyword breaks a loop between an empty cache and a failing request. Receivers
 * and the bus are registered in onResume and unregistered in onPause, and the loaders are
 * destroyed in onDestroyView.
 */
package ro.pelletix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.FollowEvent;
import ro.pelletix.music.busevents.HomeItemEvent;
import ro.pelletix.music.busevents.KeywordChangedEvent;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.busevents.RadioReceiverEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryAlbums;
import ro.pelletix.music.io.QueryFeatured;
import ro.pelletix.music.io.QueryKeywords;
import ro.pelletix.music.io.QueryPlaylistsByKeyword;
import ro.pelletix.music.io.QueryRadios;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.User;
import ro.pelletix.music.model.retrofit.Artist;
import ro.pelletix.music.model.retrofit.CallError;
import ro.pelletix.music.model.retrofit.Keyword;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.model.retrofit.Radio;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.sync.responses.GetDiscoverRadiosResponse;
import ro.pelletix.music.sync.responses.GetKeywordsResponse;
import ro.pelletix.music.sync.responses.GetPlaylistsForKeywordResponse;
import ro.pelletix.music.ui.adapters.WhatsNewAdapter;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Acts as the callbacks for its own six loaders, as the IRefreshable handed to RefreshReceiver,
 * and as the title updater called from onHiddenChanged.
 */
public class WhatsNewFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface {

    private static final String TAG = LogUtils.makeLogTag(WhatsNewFragment.class);
    /**
     * Page size for the song-top and home-album sync requests; the loader queries and playlist
     * requests also cap at 50, but with their own literals.
     */
    private static final int MAX_ITEMS_TO_LOAD_DISCOVER = 50;

    /**
     * Loaders identifiers
     */
    public static final int LOADER_TOP_SONGS = 0;
    public static final int LOADER_PAGER = 1;
    public static final int LOADER_NEW_ALBUMS = 2;
    public static final int LOADER_RADIOS = 3;
    public static final int LOADER_PLAYLIST_KEYWORD = 4;
    public static final int LOADER_KEYWORDS = 5;

    private Unbinder unbinder;

    /**
     * Bound by ButterKnife in onViewCreated and released by unbinder in onDestroyView, so it is
     * usable only between those two calls.
     */
    @BindView(R.id.fw_rv_content)
    RecyclerView mContentRV;

    /**
     * Created in onViewCreated, so bus handlers and API callbacks that can fire earlier check it
     * for null before touching it.
     */
    private WhatsNewAdapter mAdapter;

    /**
     * A fresh RefreshReceiver is built on each onResume and must be the same instance that onPause
     * unregisters.
     */
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Millisecond timestamps used by mRadioStateReceiver to drop a radio or play-state broadcast
     * that arrives within 50 ms of the last handled one of the same kind.
     */
    private long mLastSongRestart;
    private long mLastRadioRestart;

    /**
     * An empty string means the default keyword, which covers both "recente" and no selection. The
     * value is the selection argument of LOADER_PLAYLIST_KEYWORD and the keyword sent in playlist
     * requests.
     */
    public String mKeywordId = null;

    /**
     * Keyword whose cached playlists were last found empty, or null.
     */
    private String mEmptyPlaylistCacheKeyword = null;

    /**
     * Bus events may arrive off the main thread, so adapter and loader work is posted with
     * runOnUiThread.
     */
    @Subscribe
    public void onDownloadSongUpdated(final SongProgressEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress -3 signals that the device ran out of space
                    if (event.getEventType().equals(DownloadEventType.FINISH) && event.getProgress() == -3 && isAdded()) {
                        // Clears croutons already shown or queued so the no-space alert appears at
                        // once, and then cancels the rest of the downloads.
                        Crouton.clearCroutonsForActivity(getActivity());
                        Crouton.makeText(getActivity(), R.string.no_space, Constants.CROUTON_STYLE_ALERT, (FrameLayout) getActivity().findViewById(R.id.crouton_container_general)).show();
                        DownloadServiceHelper.cancelDownloads();
                    }

                    // A finished download reloads the top songs from the database so their stored
                    // state is shown; other events that carry info only redraw.
                    // notifySongStateChanged runs for every event, with or without info.
                    if (event.getInfo() != null) {
                        if (event.getEventType().equals(DownloadEventType.FINISH)) {
                            getLoaderManager().restartLoader(LOADER_TOP_SONGS, null, WhatsNewFragment.this);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    mAdapter.notifySongStateChanged();
                }
            });
        }
    }

    @Subscribe
    public void onPlanChanged(final PlanChangedEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A plan change refetches the current keyword's playlists from the network
                    // only (false skips the cache loader) and reruns every sync in loadData.
                    loadPlaylistsForKeyword(false);
                    loadData();
                }
            });
        }
    }

    @Subscribe
    public void onFavoriteStateChanged(final FavoritesStateChangedEvent event) {
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The changed class picks the loader to reload: "song" reloads top songs and
                    // "album" reloads new albums. Any other value changes nothing here.
                    if ("song".equals(event.getClassChanged())) {
                        getLoaderManager().restartLoader(LOADER_TOP_SONGS, null, WhatsNewFragment.this);
                    }

                    if ("album".equals(event.getClassChanged())) {
                        getLoaderManager().restartLoader(LOADER_NEW_ALBUMS, null, WhatsNewFragment.this);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onFollowEvent(FollowEvent event) {
        // Uses the refresh variant, which updates playlists without marking them unavailable when
        // the list comes back empty.
        loadPlaylistsForKeywordRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending croutons so none is shown after the fragment is gone.
        Crouton.cancelAllCroutons();
    }

    @Override
    protected void onLanguageUpdated() {
        super.onLanguageUpdated();

        // A language change can arrive before onViewCreated has built the adapter.
        if (mAdapter != null) {
            mAdapter.onLanguageUpdated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        // init list
        mAdapter = new WhatsNewAdapter(getActivity(), this);
        mContentRV.setAdapter(mAdapter);
        mContentRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts the list at the top on each new view.
        mContentRV.smoothScrollToPosition(0);

        // Maps the stored "recente" selection to "", the value used for the default keyword; any
        // other stored id, such as "abc", is used as it is.
        mKeywordId = UserUtils.getSelectedKeyword().equals("recente") ? "" : UserUtils.getSelectedKeyword();

        // Cached rows are loaded first so the screen fills at once; loadData then requests fresh
        // data, which arrives later through the bus events and callbacks.
        loadLocalData();
        loadData();

        // Sends first-time users straight to the radio screen only for the "pelletix" brand, without
        // full on-demand listening, and while online.
        if("pelletix".equals(UserUtils.getBrand()) && PelletixApplication.isFirstLaunch() && !"full".equals(UserUtils.getListenOnDemandPermission()) && !UserUtils.isOfflineMode()){
            Intent resultIntent = new Intent(getActivity(), RadioActivity.class);
            // CLEAR_TOP with NO_ANIMATION opens the radio screen without a transition.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(resultIntent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroying the six loaders stops onLoadFinished from reaching this view; the next
        // onViewCreated recreates all of them through loadLocalData.
        unbinder.unbind();
        getLoaderManager().destroyLoader(LOADER_RADIOS);
        getLoaderManager().destroyLoader(LOADER_PAGER);
        getLoaderManager().destroyLoader(LOADER_TOP_SONGS);
        getLoaderManager().destroyLoader(LOADER_NEW_ALBUMS);
        getLoaderManager().destroyLoader(LOADER_PLAYLIST_KEYWORD);
        getLoaderManager().destroyLoader(LOADER_KEYWORDS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again restores this screen's action bar title, drawer indicator and
        // empty subtitle.
        onABTitleUpdate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the options menu passed in, so this screen shows no menu items.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RefreshReceiver is given this fragment as its IRefreshable; onRefresh here is empty.
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);

        // The four player actions go to mRadioStateReceiver only while resumed, because onPause
        // unregisters it.
        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.action.radiochanged");
        f.addAction("ro.pelletix.music.action.queuechanged");
        f.addAction("ro.pelletix.music.action.metachanged");
        f.addAction("ro.pelletix.music.action.playstatechanged");
        getActivity().registerReceiver(mRadioStateReceiver, f);
        // The @Subscribe methods receive events only between this register call and the unregister
        // in onPause.
        BusProvider.getInstance().register(this);

        FacebookAnalyticsLogs.logViewedContentEvent("Home", "", "/descopera");
    }

    /**
     * Starts song tops, home links, home albums and radio home-page syncs, then fetches keywords.
     * onHomeItemsEvent maps TOP_ENUMERATE, HOME_ITEMS and HOME_LINKS events to loader restarts,
     * and onRadioReceveid does the same for radios.
     */
    private void loadData() {
        SyncServiceHelper.trySyncTops("song", 0, MAX_ITEMS_TO_LOAD_DISCOVER);
        SyncServiceHelper.trySyncHomeLinks();
        SyncServiceHelper.trySyncHomeItems("album", 0, MAX_ITEMS_TO_LOAD_DISCOVER);
        SyncServiceHelper.trySyncRadioHomePage();

        loadKeywords();
    }

    @Subscribe
    public void onRadioReceveid(RadioReceiverEvent event) {
        // Goes through the guarded restartLoader because this event can arrive when no view
        // exists.
        restartLoader(LOADER_RADIOS);
    }

    public void restartLoader(int loader) {
        // Restarts only while attached and after onViewCreated has built the adapter; any other
        // call is ignored.
        if (isAdded() && !isDetached() && getLoaderManager() != null && mAdapter != null) {
            getLoaderManager().restartLoader(loader, null, this);
        }
    }

    /**
     * Order sets when each loader is started: keywords and playlists first, then pager, songs,
     * albums and radios.
     */
    private void loadLocalData() {
        getLoaderManager().restartLoader(LOADER_KEYWORDS, null, this);
        getLoaderManager().restartLoader(LOADER_PLAYLIST_KEYWORD, null, this);
        getLoaderManager().restartLoader(LOADER_PAGER, null, this);

        getLoaderManager().restartLoader(LOADER_TOP_SONGS, null, this);
        getLoaderManager().restartLoader(LOADER_NEW_ALBUMS, null, this);

        getLoaderManager().restartLoader(LOADER_RADIOS, null, this);
    }

    private void loadKeywords() {
        PelletixApiHelper.getInstance().getKeywords(new Callback<GetKeywordsResponse>() {
            @Override
            public void onResponse(Response<GetKeywordsResponse> response, Retrofit retrofit) {
                // The response can arrive after the view or the activity is gone.
                if (mAdapter == null || getActivity() == null) {
                    return;
                }
                // On success the keywords are saved before the adapter gets them, so
                // LOADER_KEYWORDS returns them next time. An API error shows a toast, a null
                // response or body does nothing, and a transport failure is only logged.
                if (response != null && response.body() != null && response.body().getError() == null) {
                    DatabaseHelper.saveKeywords(response.body().getKeywords());
                    mAdapter.updateKeywords(response.body().getKeywords());
                } else if (response != null && response.body() != null && response.body().getError() != null) {
                    CallError error = response.body().getError();
                    Toast.makeText(getActivity(), "Error when loading keywords!" + error.getHuman(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE(TAG, "Error when retrieving keywords.", t);
            }
        });
    }

    private void loadRadios() {
        PelletixApiHelper.getInstance().getDiscoverRadios(new Callback<GetDiscoverRadiosResponse>() {
            @Override
            public void onResponse(Response<GetDiscoverRadiosResponse> response, Retrofit retrofit) {
                // isAdded guards the toast and the adapter work against a detached fragment; a
                // null response or body is ignored.
                if (response != null && response.body() != null && isAdded()) {
                    if (response.body().getError() == null) {
                        // Saves the processed list, smart radio included, and then gives the
                        // adapter a freshly processed copy.
                        DatabaseHelper.saveRadios(getProcessedRadios(response.body()));
                        processRadioResponse(response.body());
                    } else {
                        CallError error = response.body().getError();
                        Toast.makeText(getActivity(), "Error when loading radios! " + error.getHuman(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE(TAG, "Error when retrieving radios.", t);
            }
        });
    }

    /**
     * Returns null when the response has no radio list. Otherwise the list starts with the smart
     * radio, followed by the API radios minus those of class "label", and each radio without a
     * description gets its artists' titles joined by ", ".
     */
    private List<Radio> getProcessedRadios(GetDiscoverRadiosResponse body) {
        List<Radio> radios = null;
        if (body.getRadios() != null) {
            radios = new ArrayList<>();

            radios.add(getSmartRadio());
            radios.addAll(body.getRadios());

            for (int i = 0; i < radios.size(); i++) {
                Radio radio = radios.get(i);

                // After a removal, i-- keeps the index on the element that has just shifted into
                // slot i, so no radio is skipped.
                if(radio.getRadioClass().equals("label")){
                    radios.remove(i);
                    i--;
                    continue;
                }

                if ((radio.getDescription() == null || radio.getDescription().length() == 0) && radio.getArtists() != null) {
                    StringBuilder artists = new StringBuilder();
                    for (Artist artist : radio.getArtists()) {
                        artists.append(artist.getTitle()).append(", ");
                    }
                    // Cuts the trailing ", ": artists A and B build "A, B, " and become "A, B".
                    // With no artists the builder is empty and the description becomes "".
                    artists.setLength(artists.length() > 0 ? artists.length() - 2 : 0);
                    radio.setDescription(artists.toString());
                }
            }
        }
        return radios;
    }

    private void processRadioResponse(GetDiscoverRadiosResponse body) {
        // getProcessedRadios runs twice here and each run builds a new list with a new smart
        // radio; only the second list reaches the adapter.
        if (mAdapter != null && getProcessedRadios(body) != null) {
            mAdapter.updateRadios(getProcessedRadios(body));
        }
    }

    /**
     * true also restarts the cache loader before the network request; false fetches from the
     * network only.
     */
    private void loadPlaylistsForKeyword(boolean loadFromCache) {
        if (loadFromCache) {
            getLoaderManager().restartLoader(LOADER_PLAYLIST_KEYWORD, null, this);
        }

        mKeywordId = mKeywordId == null ? "" : mKeywordId;
        // Snapshot of the keyword this request is for; the callback compares it with mKeywordId to
        // drop responses for a keyword that is no longer selected.
        final String keywordIdInstance = mKeywordId;
        PelletixApiHelper.getInstance().getPlaylistsForKeyword(mKeywordId, 0, 50, new Callback<GetPlaylistsForKeywordResponse>() {
            @Override
            public void onResponse(Response<GetPlaylistsForKeywordResponse> response, Retrofit retrofit) {

                if (!keywordIdInstance.equals(mKeywordId) || response.body() == null) return;

                if (getActivity() == null || !isAdded() || isDetached() || response == null) return;

                // Only non-empty lists are saved. The default keyword "" saves with flag true; any
                // other keyword saves with false. For example, "" with three playlists takes the
                // first branch, "abc" with three takes the second, and any keyword with none saves
                // nothing.
                if (mKeywordId == null || (mKeywordId.equals("") && response.body() != null && response.body().getPlaylists() != null && response.body().getPlaylists().size() != 0)) {
                    DatabaseHelper.savePlaylistsByKeyword(response.body().getPlaylists(), mKeywordId == null ? "" : mKeywordId);
                    DatabaseHelper.savePlaylists(response.body().getPlaylists(), true);
                } else if (response.body().getPlaylists() != null && response.body().getPlaylists().size() != 0) {
                    DatabaseHelper.savePlaylistsByKeyword(response.body().getPlaylists(), mKeywordId == null ? "" : mKeywordId);
                    DatabaseHelper.savePlaylists(response.body().getPlaylists(), false);
                }

                // A non-empty list replaces the adapter's playlists (true); an empty or missing
                // list makes the adapter show its not-available state.
                if (mAdapter != null) {
                    if (response.body().getPlaylists() != null && response.body().getPlaylists().size() != 0) {
                        mAdapter.updatePlaylists(response.body().getPlaylists(), true);
                    } else {
                        mAdapter.setPlaylistNotAvailable();
                    }
                }
                // Runs after either branch, so the playlist section is redrawn whatever the
                // result.
                mAdapter.notifyPlaylists();
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE(TAG, "Error when retrieving playlists for keywordId: " + mKeywordId, t);
                // After a network failure, falls back to whatever is cached for the keyword, but
                // only while the fragment is on screen and that cache was not just found empty.
                if (getActivity() != null && isAdded() && isResumed() && !keywordIdInstance.equals(mEmptyPlaylistCacheKeyword)) {
                    getLoaderManager().restartLoader(LOADER_PLAYLIST_KEYWORD, null, WhatsNewFragment.this);
                }
            }
        });
    }

    /**
     * Unlike loadPlaylistsForKeyword, this does not normalise mKeywordId, needs the fragment
     * resumed, saves no keyword mapping, and leaves the adapter untouched when the list is empty.
     */
    private void loadPlaylistsForKeywordRefresh() {

        final String keywordIdInstance = mKeywordId;
        PelletixApiHelper.getInstance().getPlaylistsForKeyword(mKeywordId == null ? "" : mKeywordId, 0, 50, new Callback<GetPlaylistsForKeywordResponse>() {
            @Override
            public void onResponse(Response<GetPlaylistsForKeywordResponse> response, Retrofit retrofit) {

                if (!keywordIdInstance.equals(mKeywordId) || response.body() == null) return;

                if (getActivity() == null || !isAdded() || !isResumed() || response.body().getPlaylists() == null)
                    return;

                // Flag true is used only for the default keyword with a non-empty list. Every
                // other response, empty lists included, is saved with false.
                if (mKeywordId == null || (mKeywordId.equals("") && response.body() != null && response.body().getPlaylists() != null && response.body().getPlaylists().size() != 0)) {
                    DatabaseHelper.savePlaylists(response.body().getPlaylists(), true);
                } else {
                    DatabaseHelper.savePlaylists(response.body().getPlaylists(), false);
                }

                if (mAdapter != null && response.body().getPlaylists() != null && response.body().getPlaylists().size() != 0) {
                    // false is passed where the main load passes true, so the adapter receives
                    // these as a refresh of the existing list.
                    mAdapter.updatePlaylists(response.body().getPlaylists(), false);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.LOGE(TAG, "Error when retrieving playlists for keywordId: " + mKeywordId, t);
                // Falls back to the cache on failure without the empty-cache check used in
                // loadPlaylistsForKeyword.
                if (getActivity() != null && isAdded() && isResumed()) {
                    getLoaderManager().restartLoader(LOADER_PLAYLIST_KEYWORD, null, WhatsNewFragment.this);
                }
            }
        });
    }


    @Subscribe
    public void onKeywordChanged(KeywordChangedEvent keywordChanged) {
        // A null keyword selects the default ""; the choice is also stored so the next
        // onViewCreated starts from it.
        if (keywordChanged.getKeyword() == null) {
            UserUtils.setSelectedKeyword("");
            mKeywordId = "";
        } else {
            UserUtils.setSelectedKeyword(keywordChanged.getKeyword().getId());
            mKeywordId = keywordChanged.getKeyword().getId();
        }
        // Fetches from the network only. The cache loader reads mKeywordId in onCreateLoader, so
        // it sees the new keyword only when it is next restarted.
        loadPlaylistsForKeyword(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets react. Landscape centres the keyword tags and redraws playlists, portrait
        // aligns the tags left, and both refresh the pager and radio state.
        if (Utils.isTablet(getContext())) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mAdapter != null && mAdapter.getTagsHolder() != null) {
                    // Casting to FrameLayout.LayoutParams requires the tags holder to sit in a
                    // FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdapter.getTagsHolder().getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    mAdapter.getTagsHolder().setLayoutParams(params);
                }
                mAdapter.notifyPlaylists();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mAdapter != null && mAdapter.getTagsHolder() != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdapter.getTagsHolder().getLayoutParams();
                    params.gravity = Gravity.LEFT;
                    mAdapter.getTagsHolder().setLayoutParams(params);
                }
            }

            mAdapter.updatePager();
            mAdapter.notifyRadioStateChanged();
        }
    }

    @Override
    public String getToBeSavedFragment() {
        return "frg_whatsnew";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        Loader<Cursor> cursorLoader = null;
        switch (loaderId) {
            case LOADER_TOP_SONGS:
                // Only songs with a positive songs_top value, lowest value first.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
                        QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE,
                        "songs_top> ?",
                        new String[]{"0"},
                        "songs.songs_top ASC LIMIT 50");
                break;
            case LOADER_PAGER:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Featured.buildWithAllUri(),
                        QueryFeatured.PROJECTION_COMPLEX,
                        null,
                        null,
                        null);
                break;
            case LOADER_NEW_ALBUMS:
                // Only albums with a positive albums_home value, lowest first.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Albums.buildWithArtistUri(),
                        QueryAlbums.PROJECTION,
                        "albums_home> ?",
                        new String[]{"0"},
                        "albums.albums_home ASC LIMIT 50");
                break;
            case LOADER_RADIOS:
                // Only radios whose radios_home_page is 1, ordered by label rank.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Radios.CONTENT_URI,
                        QueryRadios.PROJECTION,
                        "radios_home_page= ?",
                        new String[]{"1"},
                        "radios.radios_label_rank ASC LIMIT 50");
                break;
            case LOADER_PLAYLIST_KEYWORD:
                // The keyword argument is read once, when the loader is created, so a changed
                // mKeywordId needs restartLoader to take effect.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.PlaylistsByKeyword.buildWithFollowedUri(),
                        QueryPlaylistsByKeyword.PROJECTION,
                        "keyword= ?",
                        new String[]{mKeywordId == null ? "" : mKeywordId},
                        "playlists_by_keywords.playlists_home ASC LIMIT 50");
                break;
            case LOADER_KEYWORDS:
                cursorLoader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Keywords.CONTENT_URI,
                        QueryKeywords.PROJECTION,
                        null,
                        null,
                        "keywords._id ASC LIMIT 50");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive after the activity is gone, or before the adapter exists, are
        // dropped.
        if (cursor == null || getActivity() == null || mAdapter == null) return;
        switch (loader.getId()) {
            case LOADER_PAGER:
                // An empty pager cursor leaves the adapter's current pager as it is. A non-empty
                // one may first start playback through enqueueSongFirstTime.
                if (cursor != null && cursor.getCount() > 0) {
                    enqueueSongFirstTime(cursor);
                    mAdapter.updatePagerCursor(cursor);
                }
                break;
            case LOADER_KEYWORDS:
                List<Keyword> keywordList = new ArrayList<>();
                // Column 1 is read as the id and column 2 as the title, following the column order
                // of QueryKeywords.PROJECTION.
                while (cursor.moveToNext()) {
                    Keyword keyword = new Keyword();
                    keyword.setTitle(cursor.getString(2));
                    keyword.setId(cursor.getString(1));
                    keywordList.add(keyword);
                }
                mAdapter.updateKeywords(keywordList);
                break;
            case LOADER_TOP_SONGS:
                mAdapter.updateSongsCursor(cursor);
                break;
            case LOADER_NEW_ALBUMS:
                mAdapter.updateAlbumsCursor(cursor);
                break;
            case LOADER_RADIOS:
                List<Radio> radioList = new ArrayList<>();

                // Column indices follow QueryRadios.PROJECTION; a radio counts as available when
                // column 8 is 0, and as local when column 10 is 1.
                while (cursor.moveToNext()) {
                    Radio radio = new Radio();
                    radio.setIdentifier(cursor.getString(1));
                    radio.setTitle(cursor.getString(2));
                    radio.setCoverUrl(cursor.getString(5));
                    radio.setRadioClass(cursor.getString(3));
                    radio.setDescription(cursor.getString(6));
                    radio.setIsLokal(cursor.getInt(10) == 1);
                    radio.setAvailable(cursor.getInt(8) == 0);
                    radioList.add(radio);
                }
                if (radioList.size() > 0) {
                    // A "smart_radio" entry is the only radio that is ever ranked before another
                    // one. Every other pair compares as equal.
                    Collections.sort(radioList, new Comparator() {
                        @Override
                        public int compare(Object r1, Object r2) {
                            Radio radio1 = (Radio) r1;
                            Radio radio2 = (Radio) r2;
                            if(radio1.getIdentifier().equals("smart_radio") && !radio2.getIdentifier().equals("smart_radio")){
                                return -1;
                            }
                            if(radio2.getIdentifier().equals("smart_radio") && !radio1.getIdentifier().equals("smart_radio")){
                                return 1;
                            }
                            return 0;
                        }
                    });
                }

                // This list is copied out of the cursor, so the cursor is rewound here for a later
                // redelivery. The loader owns it, as it does the pager, song and album cursors.
                cursor.moveToPosition(-1);
                mAdapter.updateRadios(radioList);
                break;
            case LOADER_PLAYLIST_KEYWORD:
                List<Playlist> playlists = new ArrayList<>();

                // Cached rows clear the empty-cache marker and replace the adapter's playlists.
                if (cursor.getCount() > 0) {
                    mEmptyPlaylistCacheKeyword = null;
                    while (cursor.moveToNext()) {
                        Playlist playlist = new Playlist();
                        playlist.setIdentifier(cursor.getString(1));
                        playlist.setTitle(cursor.getString(2));
                        playlist.setCoverUrl(cursor.getString(3));
                        playlist.setSongsCount(cursor.getInt(4));
                        // The name is filled from the same column as the identifier.
                        playlist.setName(cursor.getString(1));
                        playlist.setSizeMB(cursor.getInt(11));
                        playlist.setClonedTo(cursor.getString(12));
                        playlist.setFullName(cursor.getString(13));
                        playlist.setCountFollowers(cursor.getInt(15));
                        playlist.setAvailable(cursor.getInt(9) == 0);
                        playlists.add(playlist);
                    }
                    if (playlists.size() > 0) {
                        mAdapter.updatePlaylists(playlists, false);
                    }
                } else {
                    // Marks this keyword's cache as empty before fetching. If the fetch then
                    // fails, onFailure sees the marker and does not restart this loader, so an
                    // empty cache and a failed request cannot trigger each other endlessly.
                    mEmptyPlaylistCacheKeyword = mKeywordId == null ? "" : mKeywordId;
                    loadPlaylistsForKeyword(false);
                    LogUtils.LOGE("LOADER_PLAYLISTS",  String.valueOf(cursor.getCount()));
                }

                // Rewinds the cursor so a later delivery of the same cursor can be read from the
                // start.
                cursor.moveToPosition(-1);
                break;
        }
    }


    /**
     * Returns the first word of the user's full name, but only if the name has at least two
     * space-separated words. "Ana Pop" gives "Ana"; "Ana", no name or no user gives null.
     */
    private String getUserFirstName() {
        String result = null;
        User user = UserUtils.loadUser();
        if (user != null && user.getFullName() != null) {
            String[] fullName = user.getFullName().split(" ");
            if (fullName.length > 1) {
                result = fullName[0];
            }
        }

        return result;
    }

    private String getSmartRadioName() {
        String firstName = getUserFirstName();
        // "Ana Pop" gives "Ana FM"; without a first name the smart_radio_name string is used.
        return firstName == null ? getString(R.string.smart_radio_name) : firstName + " FM";
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * For smart radio
     */
    private Radio getSmartRadio() {
        Radio smartRadio = new Radio();
        smartRadio.setIdentifier("smart_radio");
        smartRadio.setRadioClass("radiosmart");
        smartRadio.setDescription("Personal");
        smartRadio.setAvailable(true);
        smartRadio.setTitle(getSmartRadioName());
        // The second setRadioClass call sets the final class to "SMART RADIO", so the "label"
        // filter in getProcessedRadios keeps this radio.
        smartRadio.setRadioClass("SMART RADIO");
        smartRadio.setCoverUrl("personal_cover");
        return smartRadio;
    }

    /**
     * The radio and play-state callbacks each keep their own timestamp. Play-state broadcasts at
     * 1000 ms and 1030 ms lead to one notify, because 1000 is not below 1030 - 50; a third at 1060
     * is handled. Meta changes are never throttled.
     */
    private PlayerStateReceiver mRadioStateReceiver = new PlayerStateReceiver() {

        @Override
        protected void onRadioChanged() {
            // Both timestamps start at 0, so the first broadcast of each kind always passes.
            if (mLastRadioRestart < System.currentTimeMillis() - 50) {
                mLastRadioRestart = System.currentTimeMillis();
                if (mAdapter != null) {
                    mAdapter.notifyRadioStateChanged();
                }
            }
        }

        @Override
        protected void onPlayStateChanged() {
            if (mLastSongRestart < System.currentTimeMillis() - 50) {
                mLastSongRestart = System.currentTimeMillis();
                if (mAdapter != null) {
                    mAdapter.notifySongStateChanged();
                }
            }
        }

        @Override
        protected void onMetaChanged() {
            super.onMetaChanged();
            if (mAdapter != null) {
                mAdapter.notifySongStateChanged();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registrations in onResume; Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered.
        getActivity().unregisterReceiver(mRadioStateReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Empty, so refresh callbacks sent to this fragment as an IRefreshable change nothing on this
     * screen.
     */
    @Override
    public void onRefresh() {
    }

    @Subscribe
    public void onHomeItemsEvent(final HomeItemEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The fragment can detach between posting this Runnable and running it.
                if (!isAdded() || isDetached()) return;
                // The API method named by the event picks the loader to reload; any other method
                // is ignored.
                if (event.getApiMethod().equals(ApiMethod.TOP_ENUMERATE.getDescription())) {
                    getLoaderManager().restartLoader(LOADER_TOP_SONGS, null, WhatsNewFragment.this);
                } else if (event.getApiMethod().equals(ApiMethod.HOME_ITEMS.getDescription())) {
                    getLoaderManager().restartLoader(LOADER_NEW_ALBUMS, null, WhatsNewFragment.this);
                } else if (event.getApiMethod().equals(ApiMethod.HOME_LINKS.getDescription())) {
                    getLoaderManager().restartLoader(LOADER_PAGER, null, WhatsNewFragment.this);
                }
            }
        });
    }

    /**
     * Opens the first playable featured item only when the player queue is empty and the cursor
     * has rows. The cursor is left on the row chosen.
     */
    private void enqueueSongFirstTime(Cursor tmpCursor) {

        MainActivity activity = (MainActivity) getActivity();

        if (activity != null && Quicklist.getInstance().getQueue().length == 0 && tmpCursor != null &&
                tmpCursor.moveToFirst()) {
            do {

                String songId = tmpCursor.getString(5);
                String radioURL = tmpCursor.getString(7);
                boolean isRadio = false;
                String valueToEnqueue = null;

                // A song id is preferred over a radio URL. For example, a row with neither is
                // skipped, and the next row with a song id is chosen.
                if (songId != null && !"".equals(songId)) {
                    valueToEnqueue = songId;
                } else if (radioURL != null && !"".equals(radioURL)) {
                    valueToEnqueue = radioURL;
                    isRadio = true;
                }

                if (null != valueToEnqueue) {
                    // Plays only when no first song has been stored yet and the activity is not in
                    // link mode. Only a song is stored as the first song; a radio stream is not.
                    if ("".equals(UserUtils.getFirstSong())) {
                        if (!activity.isLink) {
                            if (!isRadio) {
                                Quicklist.getInstance().open(songId);
                                UserUtils.setFirstSong(songId);
                            } else {
                                Quicklist.getInstance().openRadioStream(radioURL);
                            }
                        }
                    }
                    // The loop stops at the first row with a usable value, even when the checks
                    // above opened nothing.
                    break;
                }
            } while (tmpCursor.moveToNext());
        }
    }

    @Override
    public void onABTitleUpdate() {
        MainActivity activity = (MainActivity) getActivity();
        // The cast above needs the host to be a MainActivity; the action bar is only changed while
        // the fragment is added.
        if (getActivity() != null && (getActivity() instanceof AppCompatActivity) && isAdded()) {
            activity.setDrawerIndicatorEnabled(true);
            activity.getSupportActionBar().setTitle(getString(R.string.discover));
            activity.getSupportActionBar().setSubtitle(null);
        }
    }
}
