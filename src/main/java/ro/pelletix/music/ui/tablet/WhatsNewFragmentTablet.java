/*
 * Builds the tablet Discover screen: an auto-paging banner carousel on top and a tabbed content
 * pager below, both inside a scrolling container whose height is set through
 * updateScrollViewContentHeight. Two cursor loaders feed it. The featured loader fills the
 * carousel, may open the first featured song or radio when the play queue is empty, and then
 * restores the content pager's saved state. The songs loader, when it returns rows, raises the tab
 * count from two to three. Syncs run on first creation and on refresh, and a content observer on
 * the featured URI plus a loading receiver for song recommendations restart the matching loader.
 * The receivers and the observer are registered in onAttach and removed in onDetach.
 */
package ro.pelletix.music.ui.tablet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.newrelic.agent.android.instrumentation.Trace;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryFeatured;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.widgets.BetterViewPager;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.RemarketingUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class WhatsNewFragmentTablet extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IRefreshable, ABTitleUpdateInterface {
    private static final String TAG = LogUtils.makeLogTag(WhatsNewFragmentTablet.class);
    private static final String SELECTED_TAB = "selected_tab";
    private static final String HAS_SONGS = "has_songs";
    private static final String SAVED_BANNER_CAROUSEL = "carousel";
    private static final String SAVED_CONTENT_PAGER = "pager";
    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset switch on them.
     */
    private static final int LOADER_BANNER = 0;
    private static final int LOADER_SONGS = 1;

    private PagerSlidingTabStrip mPagerTabs;
    private WhatsNewTabletPagerAdapter mContentViewPagerAdapter;

    private WhatsNewSongsLoadingReceiver mSongsReceiver;
    private BroadcastReceiver mRefreshReceiver;

    public BetterViewPager mBannerViewPager;
    private BetterViewPager mContentViewPager;
    private CarouselTabletPagerAdapter mCarouselAdapter;
    private View mScrollViewContent;

    private MainActivity mActivity;
    /**
     * Row count of the last featured cursor, used to place the carousel at its middle.
     */
    private int mBannersLength;
    /**
     * True once the songs loader has returned rows. It is kept in saved state so that a rebuilt
     * view starts with three tabs.
     */
    private boolean mHasSongs;
    /**
     * Pager state held from onPause or saved state until the next featured load, when
     * restoreStates applies it once.
     */
    private Parcelable mContentViewPagerState;
    /**
     * Content tab that onResume selects again.
     */
    private int mSelectedTab;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mContentViewPager != null) {
            outState.putParcelable(SAVED_CONTENT_PAGER, mContentViewPager.onSaveInstanceState());
            // The current tab is also read here, as in onPause, so the saved value matches the
            // screen at save time.
            mSelectedTab = mContentViewPager.getCurrentItem();
            outState.putInt(SELECTED_TAB, mSelectedTab);
            outState.putBoolean(HAS_SONGS, mHasSongs);
        }
        if (mBannerViewPager != null) {
            outState.putParcelable(SAVED_BANNER_CAROUSEL, mBannerViewPager.onSaveInstanceState());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the same value onViewCreated already read; both leave mSelectedTab at the
            // saved tab.
            mSelectedTab = savedInstanceState.getInt(SELECTED_TAB);
        }
    }

    @Trace
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Syncs start only on a fresh creation and are skipped when the fragment is recreated from
        // saved state. The screen view is reported on every creation.
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncHomeLinks();
            SyncServiceHelper.trySyncRecommendations("song", 0, Constants.ITEMS_TO_LOAD);
        }

        AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.DISCOVER);
        RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.DISCOVER.getDescription());
    }

    @Trace
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_whats_new_tablet, null);
        return root;
    }

    @Trace
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScrollViewContent = view.findViewById(R.id.whats_new_scroll_view_content);
        mBannerViewPager = (BetterViewPager) view.findViewById(R.id.whats_new_banner_carousel);
        // Keeps three banner pages alive on each side. The negative margin makes neighbouring
        // pages overlap by the carousel spacing.
        mBannerViewPager.setOffscreenPageLimit(3);
        mBannerViewPager.setPageMargin(-Utils.getResources().getDimensionPixelSize(
                R.dimen.whats_new_carousel_spacing));
        if (savedInstanceState != null) {
            mHasSongs = savedInstanceState.getBoolean(HAS_SONGS);
        }

        mActivity = (MainActivity) getActivity();
        // The player is hidden while the play queue is empty.
        if ((mActivity != null) && (Quicklist.getInstance().getQueue().length == 0)) {
            mActivity.hidePlayer();
        }
        // The carousel adapter outlives the view, so a rebuilt view reuses it. It also serves as
        // the carousel's page change listener.
        if (mCarouselAdapter == null) {
            mCarouselAdapter = new CarouselTabletPagerAdapter((MainActivity) getActivity(), getChildFragmentManager(),
                    this);
        }
        mBannerViewPager.setAdapter(mCarouselAdapter);
        mBannerViewPager.setOnPageChangeListener(mCarouselAdapter);
        mBannerViewPager.enableAutoPaging(true);

        mContentViewPager = (BetterViewPager) view.findViewById(R.id.whats_new_content_pager);
        mContentViewPager.enableAutoPaging(false);
        mContentViewPagerAdapter = new WhatsNewTabletPagerAdapter(getChildFragmentManager());
        // Three tabs are set before the adapter is attached, so that a saved selection on the
        // Songs tab exists when the pager is restored.
        if (mHasSongs) {
            mContentViewPagerAdapter.setTabsNumber(3);
        }
        mContentViewPager.setAdapter(mContentViewPagerAdapter);

        mPagerTabs = (PagerSlidingTabStrip) view.findViewById(R.id.whats_new_tabs);

        // Without saved state the first tab is selected; onResume applies mSelectedTab.
        if (savedInstanceState != null) {
            mContentViewPagerState = savedInstanceState.getParcelable(SAVED_CONTENT_PAGER);
            mSelectedTab = savedInstanceState.getInt(SELECTED_TAB);
        } else {
            mSelectedTab = 0;
        }

        mPagerTabs.setViewPager(mContentViewPager);
        mPagerTabs.setIndicatorColorResource(R.color.blue_new);
        mPagerTabs.setTextColorResource(android.R.color.black);

        // restartLoader is used instead of initLoader, so every view creation runs both queries
        // again rather than reusing earlier results.
        getLoaderManager().restartLoader(LOADER_BANNER, null, this);
        getLoaderManager().restartLoader(LOADER_SONGS, null, this);
        getActivity().supportInvalidateOptionsMenu();

        // On first launch, brand "pelletix" users without "full" on-demand permission who are not
        // offline are sent to RadioActivity.
        if ("pelletix".equals(UserUtils.getBrand()) && PelletixApplication.isFirstLaunch()
                && !"full".equals(UserUtils.getListenOnDemandPermission()) && !UserUtils.isOfflineMode()) {
            Intent intent = new Intent(getActivity(), RadioActivity.class);
            // CLEAR_TOP closes any activities above an existing RadioActivity in the task, and
            // NO_ANIMATION skips the transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    protected void onLanguageUpdated() {
        super.onLanguageUpdated();

        if (mPagerTabs != null) {
            mPagerTabs.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mContentViewPager != null) {
            mContentViewPagerState = mContentViewPager.onSaveInstanceState();
            mSelectedTab = mContentViewPager.getCurrentItem();
        }
        if (mBannerViewPager != null) {
            // Carousel auto paging stops while paused and resumes in onResume.
            mBannerViewPager.enableAutoPaging(false);
        }
    }

    public void updateScrollViewContentHeight(final int contentPagerHeight) {
        // Example: a 400 px banner, 48 px tabs and a 900 px content pager give a scroll content
        // height of 1348 px. The extra 300 appears only in the log.
        int newHeight = mBannerViewPager.getHeight() + mPagerTabs.getHeight() + contentPagerHeight;
        LogUtils.LOGE(getTag(), "Old height: " + mScrollViewContent.getHeight() + ", new height: " + newHeight
                + " (" + (newHeight + 300) + ")");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                contentPagerHeight);
        // Places the content pager under the tab strip at exactly the given height, replacing the
        // layout params it had.
        params.addRule(RelativeLayout.BELOW, R.id.whats_new_tabs);
        mContentViewPager.setLayoutParams(params);

        FrameLayout.LayoutParams scrollerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                newHeight);
        mScrollViewContent.setLayoutParams(scrollerParams);
    }

    /**
     * Used to eliminate Songs tab when the results are empty
     * 
     * @param willBeHidden true to show only two tabs, false to show the Songs tab too
     */
    public void updateSongsTabVisibleStateToHidden(boolean willBeHidden) {
        // notifyDataSetChanged makes the pager read the new count, and the tab strip is then bound
        // again so it rebuilds its tabs. Example: passing false gives three tabs and sets
        // mHasSongs to true.
        mContentViewPagerAdapter.setTabsNumber(willBeHidden ? 2 : 3);
        mContentViewPagerAdapter.notifyDataSetChanged();
        mHasSongs = !willBeHidden;
        mPagerTabs.setViewPager(mContentViewPager);
    }

    @Override
    public void onResume() {
        if (mBannerViewPager != null) {
            mBannerViewPager.enableAutoPaging(true);
        }
        if (mContentViewPager != null) {
            // Re-applies the tab recorded in onPause or read from saved state; auto paging stays
            // off for the content pager.
            mContentViewPager.setCurrentItem(mSelectedTab);
            mContentViewPager.enableAutoPaging(false);
        }
        super.onResume();
    }

    @Trace
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        switch (id) {
        case LOADER_BANNER:
            // Reads all featured items, which fill the carousel.
            loader = new CursorLoader(getActivity(), PelletixContract.Featured.buildWithAllUri(),
                    QueryFeatured.PROJECTION_COMPLEX, null, null, null);
            break;
        case LOADER_SONGS:
            // Selects only songs whose songs_recommended value is above 0, ordered by that value.
            // The LIMIT is appended to the sort order so the row cap comes from an integer
            // resource. Any other id returns null.
            loader = new CursorLoader(getActivity(), PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
                    QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE, "songs_recommended> ? ", new String[] { "0" },
                    "songs.songs_recommended ASC LIMIT "
                            + Utils.getResources().getInteger(R.integer.no_song_items_tablet));
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the carousel and the tabs as they are.
        if (data == null) {
            return;
        }

        MainActivity.dismissPopups();
        Cursor tmpCursor = null;
        switch (loader.getId()) {
        case LOADER_BANNER:
            mCarouselAdapter.updateCursor(data);
            mBannersLength = data.getCount();
            tmpCursor = data;
            // Runs before the carousel is positioned; enqueueSongFirstTime decides whether
            // anything is opened.
            enqueueSongFirstTime(tmpCursor);

            // The content pager state is applied only after the banners load, and at most once.
            restoreStates();
            // Start in the middle of the repeated carousel so it can be paged both ways
            int pos = mBannersLength * 1000 / 2;
            // Example: 6 banners give 6 * 1000 / 2 = 3000; with no banners the position is 0.
            mBannerViewPager.setCurrentItem(pos);
            break;
        case LOADER_SONGS:
            // An empty result leaves the tab count unchanged. The Songs tab is only ever added
            // here, never removed.
            if (data.getCount() != 0) {
                updateSongsTabVisibleStateToHidden(false);
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_BANNER:
            // Removes the cursor from the carousel because the loader is releasing it. The songs
            // loader has no cursor stored here to clear.
            mCarouselAdapter.updateCursor(null);
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passing true also reports changes to URIs below the featured URI.
        activity.getContentResolver().registerContentObserver(PelletixContract.Featured.buildWithAllUri(), true,
                mFeaturedObserver);
        ((MainActivity) activity).setDrawerIndicatorEnabled(true);
        // New receivers are created on every attach, to match the unregister calls in onDetach.
        mRefreshReceiver = new RefreshReceiver(this);
        mSongsReceiver = new WhatsNewSongsLoadingReceiver();

        Utils.registerRefreshReceiver(activity, mRefreshReceiver);
        Utils.registerLoadingReceiver(activity, mSongsReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mFeaturedObserver);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mSongsReceiver);
    }

    private void restoreStates() {
        // Cleared after use so that later featured reloads, such as those forced by the content
        // observer, do not move the pager back to an old state.
        if (mContentViewPagerState != null) {
            mContentViewPager.onRestoreInstanceState(mContentViewPagerState);
            mContentViewPagerState = null;
        }
    }

    @Override
    public String getToBeSavedFragment() {
        return "frg_whatsnew";
    }

    @Override
    public void onRefresh() {
        // Requests syncs of the home links and of home albums, playlists and songs, each with the
        // same 0 and 99 arguments.
        SyncServiceHelper.trySyncHomeLinks();
        SyncServiceHelper.trySyncHomeItems("album", 0, 99);
        SyncServiceHelper.trySyncHomeItems("playlist", 0, 99);
        SyncServiceHelper.trySyncHomeItems("song", 0, 99);
    }

    /**
     * The Handler is created when the fragment is constructed, so onChange runs on that thread's
     * looper. It forces a reload of the featured loader only while the fragment is attached and
     * the loader exists, and the new cursor arrives through onLoadFinished.
     */
    private final ContentObserver mFeaturedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_BANNER);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    private void enqueueSongFirstTime(Cursor tmpCursor) {
        LogUtils.LOGE(TAG, "[Enqueue first time]");
        // Acts only while the play queue is empty. It scans rows from the first for a non-empty
        // song id in column 5, or otherwise a radio id in column 7. The first row with either one
        // ends the scan, even if nothing is opened.
        if ((Quicklist.getInstance().getQueue().length == 0) && (tmpCursor != null) && (tmpCursor.moveToFirst())) {
            String songId = null;
            String radioId = null;
            do {
                // Example: a row with no ids, then a row with radio r1, then a row with song s2.
                // The second row wins, and r1 is opened as a radio stream.
                songId = tmpCursor.getString(5);
                radioId = tmpCursor.getString(7);
                String id = null;
                boolean isRadio = false;
                if ((songId != null) && (!"".equals(songId))) {
                    id = songId;
                } else if ((radioId != null) && (!"".equals(radioId))) {
                    id = radioId;
                    isRadio = true;
                }
                if (id != null) {
                    LogUtils.LOGE(TAG, "[Enqueue first time][Song Id]: " + id);
                    // Open the first featured item only if no first song was set and the app was not opened from a link
                    if ((mActivity != null) && ("".equals(UserUtils.getFirstSong()) && !mActivity.isLink)) {
                        LogUtils.LOGE(TAG, "[Enqueue first time][OPEN IN QUICK]");
                        if (!isRadio) {
                            // Only a song is stored as the first song; opening a radio stream
                            // leaves the stored first song unchanged.
                            Quicklist.getInstance().open(songId);
                            UserUtils.setFirstSong(songId);
                        } else {
                            Quicklist.getInstance().openRadioStream(radioId);
                        }
                    }
                    break;
                }
            } while (tmpCursor.moveToNext());
        }
    }

    private class WhatsNewSongsLoadingReceiver extends LoadingReceiver {
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadEnded() {
            // When the song recommendation load ends, the songs query runs again, so a non-empty
            // result can add the Songs tab.
            getLoaderManager().restartLoader(LOADER_SONGS, null, WhatsNewFragmentTablet.this);
        }

        @Override
        public String getMethod() {
            return ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + "song";
        }

        @Override
        public void onInfo(String info) {
        }

    };

    @Override
    public void onABTitleUpdate() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            // Sets the action bar title to the Discover string while the fragment is attached to
            // an AppCompatActivity.
            activity.getSupportActionBar().setTitle(getString(R.string.discover));
        }
    }
}
