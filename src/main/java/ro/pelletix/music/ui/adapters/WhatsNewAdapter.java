/*
 * Backs a vertical RecyclerView with a fixed list of rows, one per ListItems constant. The rows
 * are a carousel pager, a keyword tag cloud, section headers, and horizontal grids of playlists,
 * top songs, albums and radios. Data arrives through the public update methods, which cache it in
 * fields and forward it to the matching inner adapter once that adapter exists. Inner adapters are
 * created in onCreateViewHolder and seeded from those caches, and onBindViewHolder records each
 * content holder so later updates can hide its spinner. The selected tag view is shared state: tag
 * clicks post a KeywordChangedEvent on the bus, and the playlists header builds its title from the
 * selected tag's keyword.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.HashMap;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.KeywordChangedEvent;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.model.retrofit.Keyword;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.model.retrofit.Radio;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.ui.CarouselPagerAdapter;
import ro.pelletix.music.ui.HomeAlbumsFragment;
import ro.pelletix.music.ui.KeywordPlaylistsFragment;
import ro.pelletix.music.ui.WhatsNewFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.widgets.DividerItemDecoration;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.FragmentUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Row count and order come from ListItems, and getItemViewType maps each constant to one of the
 * TYPE_ values below.
 */
public class WhatsNewAdapter extends RecyclerView.Adapter {
    /**
     * When the top songs "see all" button opens the tabbed fragment, this string is written into
     * that fragment's arguments as both the key and the value.
     */
    public static final String LOAD_MORE_CLICKED = "load_more_clicked";
    /**
     * These are the keys of the per-row text maps stored in mTitles.
     */
    private static final String KEY_TITLE = "kTitle";
    private static final String KEY_DESCRIPTION = "kDescription";

    // View types
    private final int TYPE_TAGS = 0;
    /**
     * TYPE_TAGS is 0, which is also the default that getItemViewType returns for any row it does
     * not list, such as KEYWORD.
     */
    private final int TYPE_HEADER_CENTERED = 1;
    private final int TYPE_HEADER_BUTTON = 2;
    private final int TYPE_RECYCLER_PLAYLISTS = 3;
    private final int TYPE_PAGER_SLIDER = 4;
    private final int TYPE_RECYCLER_SONGS = 5;
    private final int TYPE_RECYCLER_ALBUMS = 6;
    private final int TYPE_RECYCLER_RADIOS = 7;

    // Normal variables
    private LayoutInflater mInflater;
    private DividerItemDecoration mDividerItemDecorationHorizontal;
    /**
     * Each inner adapter is replaced whenever its row is created, so the update methods forward
     * data to whichever instance is current, if there is one.
     */
    private CarouselPagerAdapter mPagerAdapter;
    private PlaylistRecyclerAdapter mPlaylistAdapter;
    private SongRecyclerAdapter mSongAdapter;
    private RadioRecyclerAdapter mRadioAdapter;
    private AlbumRecyclerAdapter mAlbumsAdapter;
    private Activity mActivity;
    private WhatsNewFragment mFragment;
    /**
     * Header texts are keyed by ListItems ordinal, which equals the adapter position of the header
     * row.
     */
    private SparseArray<HashMap<String, String>> mTitles;
    private List<Keyword> mKeywordsList;
    /**
     * These fields hold the latest data handed in by the update methods, so a row created later
     * can be seeded with it.
     */
    private Cursor mPagerCursor;
    private List<Playlist> mPlaylists;
    private boolean mPlaylistsChanged;

    // Holders
    private PagerHolder mPagerHolder;
    private RecyclerHolder mPlaylistsHolder;
    private RecyclerHolder mRadioHolder;
    private RecyclerHolder mTopSongsHolder;
    private RecyclerHolder mAlbumsHolder;
    private TagsHolder mTagsHolder;
    private boolean mScrollSongs;
    private Cursor mSongsCursor;
    private Cursor mAlbumsCursor;
    private List<Radio> mRadios;
    private boolean isSelectedKeyword = false;
    /**
     * This is the activated tag view, or null when no tag is selected; its Keyword is read back
     * from the view tag.
     */
    private View mSelectedKeywordView;

    /**
     * prepareData reads strings through mActivity, so the activity must be stored before that
     * call.
     */
    public WhatsNewAdapter(Activity activity, WhatsNewFragment fragment) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        mFragment = fragment;

        prepareData();

        mDividerItemDecorationHorizontal = new DividerItemDecoration(mActivity, 1);
        mDividerItemDecorationHorizontal.setDivider(Utils.getDrawable(R.drawable.divider_2dp));
    }

    /**
     * Returns true only for a non-null, non-empty list.
     */
    public boolean areKeywordsLoaded() {
        return mKeywordsList != null && mKeywordsList.size() > 0;
    }

    /**
     * A null or empty list keeps the previous keywords. The cloud is rebuilt here only if the tags
     * row already exists; otherwise it is built when the row is created.
     */
    public void updateKeywords(List<Keyword> items) {
        if (items != null && items.size() > 0) {
            mKeywordsList = items;
        }
        if (mTagsHolder != null && areKeywordsLoaded()) {
            populateTagsView(mTagsHolder);
        }
    }

    /**
     * Null or empty input leaves the cached playlists and the inner adapter untouched. Even then,
     * the row still switches from spinner or no-content message to showing the list.
     */
    public void updatePlaylists(List<Playlist> playlists, boolean reset) {
        if (playlists != null && playlists.size() > 0) {
            mPlaylistsChanged = reset;
            mPlaylists = playlists;
            if (mPlaylistAdapter != null) mPlaylistAdapter.updatePlaylists(playlists);
        }
        if (mPlaylistsHolder != null) {
            mPlaylistsHolder.recyclerView.setVisibility(View.VISIBLE);
            mPlaylistsHolder.loadingPB.setVisibility(View.GONE);
            mPlaylistsHolder.noContentTexView.setVisibility(View.GONE);
        }
    }

    /**
     * This is the reverse state of updatePlaylists: only the no-content message stays visible.
     */
    public void setPlaylistNotAvailable() {
        if (mPlaylistsHolder != null) {
            mPlaylistsHolder.noContentTexView.setVisibility(View.VISIBLE);
            mPlaylistsHolder.loadingPB.setVisibility(View.GONE);
            mPlaylistsHolder.recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and rebinds the playlists header, so its title follows the current keyword
     * selection.
     */
    public void notifyPlaylists() {
        if (mPlaylistsHolder != null) {
            mPlaylistsHolder.loadingPB.setVisibility(View.GONE);
            notifyTitle();
        }
    }

    /**
     * Position equals the ordinal, so this rebinds row 3, the TITLE_PLAYLISTS header, through
     * configureButtonHeader.
     */
    public void notifyTitle() {
        notifyItemChanged(ListItems.TITLE_PLAYLISTS.ordinal());
    }

    /**
     * A null or empty cursor is ignored and the old one is kept, but the spinner is hidden either
     * way.
     */
    public void updateSongsCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            mSongsCursor = cursor;
            if (mSongAdapter != null) {
                mSongAdapter.updateSongsCursor(cursor);
            }
        }
        if (mTopSongsHolder != null) mTopSongsHolder.loadingPB.setVisibility(View.GONE);
    }

    /**
     * Unlike the other updates, this stores the cursor even when it is null. It reaches the pager
     * adapter only once the pager row has been created.
     */
    public void updatePagerCursor(Cursor cursor) {
        mPagerCursor = cursor;
        if (mPagerAdapter != null && mPagerHolder != null) {
            mPagerAdapter.changeCursor(cursor);
        }
    }

    /**
     * Same rule as for songs: an empty cursor keeps the previous one, while the spinner is still
     * hidden.
     */
    public void updateAlbumsCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            mAlbumsCursor = cursor;
            if (mAlbumsAdapter != null) {
                mAlbumsAdapter.updateAlbumsCursor(mAlbumsCursor);
            }
        }
        if (mAlbumsHolder != null) mAlbumsHolder.loadingPB.setVisibility(View.GONE);
    }

    /**
     * A null or empty list keeps the cached radios; the spinner is hidden regardless.
     */
    public void updateRadios(List<Radio> radios) {
        if (radios != null && radios.size() > 0) {
            mRadios = radios;
            if (mRadioAdapter != null) {
                mRadioAdapter.updateRadioList(mRadios);
            }
        }
        if (mRadioHolder != null) mRadioHolder.loadingPB.setVisibility(View.GONE);
    }

    /**
     * Redraws every radio item without handing in new data.
     */
    public void notifyRadioStateChanged() {
        if (mRadioAdapter != null) {
            mRadioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws every song item without handing in new data.
     */
    public void notifySongStateChanged() {
        if (mSongAdapter != null) {
            mSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the header texts from the current resources, then rebinds every row so the headers
     * pick them up.
     */
    public void onLanguageUpdated() {
        prepareData();

        notifyDataSetChanged();
    }

    /**
     * Builds one title and description map for each header row. The TITLE_PLAYLISTS title is later
     * used as a format pattern with one argument.
     */
    private void prepareData() {
        mTitles = new SparseArray<>(6);

        HashMap<String, String> keywordsTexts = new HashMap<>();
        keywordsTexts.put(KEY_TITLE, mActivity.getString(R.string.discover_music_taste_title));
        keywordsTexts.put(KEY_DESCRIPTION,
                mActivity.getString(R.string.discover_music_taste_subtitle));
        mTitles.put(ListItems.TITLE_KEYWORDS.ordinal(), keywordsTexts);

        HashMap<String, String> playlistsTexts = new HashMap<>();
        playlistsTexts.put(KEY_TITLE, mActivity.getString(R.string.discover_playlists_title));
        playlistsTexts.put(KEY_DESCRIPTION, mActivity.getString(R.string.discover_playlists_subtitle));
        mTitles.put(ListItems.TITLE_PLAYLISTS.ordinal(), playlistsTexts);

        HashMap<String, String> songsTexts = new HashMap<>();
        songsTexts.put(KEY_TITLE, mActivity.getString(R.string.discover_tops_title));
        songsTexts.put(KEY_DESCRIPTION, mActivity.getString(R.string.discover_tops_subtitle));
        mTitles.put(ListItems.TITLE_SONGS.ordinal(), songsTexts);

        HashMap<String, String> albumsTexts = new HashMap<>();
        albumsTexts.put(KEY_TITLE, mActivity.getString(R.string.discover_new_albums_title));
        albumsTexts.put(KEY_DESCRIPTION, mActivity.getString(R.string.discover_new_albums_subtitle));
        mTitles.put(ListItems.TITLE_ALBUMS.ordinal(), albumsTexts);

        HashMap<String, String> radiosTexts = new HashMap<>();
        radiosTexts.put(KEY_TITLE, mActivity.getString(R.string.discover_radios_title));
        radiosTexts.put(KEY_DESCRIPTION, mActivity.getString(R.string.discover_radios_subtitle));
        mTitles.put(ListItems.TITLE_RADIOS.ordinal(), radiosTexts);
    }

    /**
     * Content rows build their inner adapters here, so recreating a row replaces its adapter. An
     * unknown type returns null. The tag cloud is filled right away because onBindViewHolder has
     * no case for it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_TAGS: {
                view = mInflater.inflate(R.layout.item_recycler_keywords_container, parent, false);
                holder = new TagsHolder(view);
                populateTagsView((TagsHolder) holder);
            }
            break;
            case TYPE_HEADER_CENTERED: {
                view = mInflater.inflate(R.layout.item_recycler_header_centered, parent, false);
                holder = new CenteredHeaderHolder(view);
            }
            break;
            case TYPE_HEADER_BUTTON: {
                view = mInflater.inflate(R.layout.item_recycler_header_button, parent, false);
                holder = new ButtonHeaderHolder(view);
            }
            break;
            case TYPE_RECYCLER_PLAYLISTS: {
                holder = initRecyclerPlaylists(parent);
            }
            break;
            case TYPE_PAGER_SLIDER: {
                holder = initPagerSlider(parent);
            }
            break;
            case TYPE_RECYCLER_SONGS: {
                holder = initRecyclerSongs(parent);
            }
            break;
            case TYPE_RECYCLER_ALBUMS: {
                holder = initRecyclerAlbums(parent);
            }
            break;
            case TYPE_RECYCLER_RADIOS: {
                holder = initRecyclerRadios(parent);
            }
            break;
        }
        return holder;
    }

    /**
     * Creates a horizontal grid with two rows. Cached playlists are fed in at once, so a recreated
     * row shows the data loaded earlier.
     */
    private RecyclerView.ViewHolder initRecyclerPlaylists(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
        mPlaylistAdapter = new PlaylistRecyclerAdapter(mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2,
                LinearLayoutManager.HORIZONTAL, false);
        RecyclerHolder recHolder = new RecyclerHolder(view);
        recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_playlists_height);
        recHolder.recyclerView.setLayoutManager(layoutManager);
        recHolder.recyclerView.setAdapter(mPlaylistAdapter);
        if (mPlaylists != null) mPlaylistAdapter.updatePlaylists(mPlaylists);
        return recHolder;
    }

    /**
     * The pager cycles and auto-scrolls every 30000 ms (30 s), and keeps up to 10 pages alive on
     * each side. A cached cursor is applied only while it is still open.
     */
    private RecyclerView.ViewHolder initPagerSlider(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_recycler_pager, parent, false);
        mPagerAdapter = new CarouselPagerAdapter(mFragment.getChildFragmentManager());
        mPagerHolder = new PagerHolder(view);
        mPagerHolder.viewPager.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_view_pager);
        mPagerHolder.viewPager.setPageMargin(10);
        mPagerHolder.viewPager.setOffscreenPageLimit(10);
        mPagerHolder.viewPager.setCycle(true);
        mPagerHolder.viewPager.setInterval(30000);
        mPagerHolder.viewPager.startAutoScroll(30000);
        mPagerHolder.viewPager.setAdapter(mPagerAdapter);
        if (mPagerCursor != null && !mPagerCursor.isClosed()) {
            mPagerAdapter.changeCursor(mPagerCursor);
        }
        return mPagerHolder;
    }

    /**
     * Setting the same adapter again makes the ViewPager rebuild its pages. This is skipped until
     * a cursor has been received and the pager row exists.
     */
    public void updatePager() {
        if (mPagerCursor != null && mPagerHolder != null) {
            mPagerHolder.viewPager.setAdapter(mPagerAdapter);
        }
    }

    /**
     * Creates a horizontal grid with five rows and a fixed size. A cached cursor is reused only
     * while it is still open.
     */
    private RecyclerView.ViewHolder initRecyclerSongs(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
        mSongAdapter = new SongRecyclerAdapter(mActivity, TagFromEnum.FROM_WHATSNEW);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5,
                LinearLayoutManager.HORIZONTAL, false);
        RecyclerHolder songsHolder = new RecyclerHolder(view);
        songsHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_songs_height);
        songsHolder.recyclerView.setLayoutManager(layoutManager);
        songsHolder.recyclerView.setAdapter(mSongAdapter);
        songsHolder.recyclerView.setHasFixedSize(true);
        if (mSongsCursor != null && !mSongsCursor.isClosed()) {
            mSongAdapter.updateSongsCursor(mSongsCursor);
        }
        return songsHolder;
    }

    /**
     * Creates a single-row horizontal strip and seeds it from the cached cursor if that cursor is
     * still open.
     */
    private RecyclerView.ViewHolder initRecyclerAlbums(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
        mAlbumsAdapter = new AlbumRecyclerAdapter(mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1,
                LinearLayoutManager.HORIZONTAL, false);
        RecyclerHolder recHolder = new RecyclerHolder(view);
        recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_albums_height);
        recHolder.recyclerView.setLayoutManager(layoutManager);
        recHolder.recyclerView.setAdapter(mAlbumsAdapter);
        recHolder.recyclerView.setHasFixedSize(true);
        if (mAlbumsCursor != null && !mAlbumsCursor.isClosed()) {
            mAlbumsAdapter.updateAlbumsCursor(mAlbumsCursor);
        }
        return recHolder;
    }

    /**
     * Creates a five-row grid with the same height as the songs row, stretched to full width.
     */
    private RecyclerView.ViewHolder initRecyclerRadios(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
        mRadioAdapter = new RadioRecyclerAdapter(mActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5,
                LinearLayoutManager.HORIZONTAL, false);
        RecyclerHolder recHolder = new RecyclerHolder(view);
        recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_songs_height);
        recHolder.recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        recHolder.recyclerView.setLayoutManager(layoutManager);
        recHolder.recyclerView.setAdapter(mRadioAdapter);
        recHolder.recyclerView.setHasFixedSize(true);
        if (mRadios != null && mRadios.size() > 0) {
            mRadioAdapter.updateRadioList(mRadios);
            if (mRadioHolder != null) mRadioHolder.loadingPB.setVisibility(View.GONE);
        } else if (mFragment != null) {
            // No radios yet: ask the fragment to reload them
            mFragment.restartLoader(3);
        }
        return recHolder;
    }

    /**
     * TYPE_TAGS has no case, because the tag cloud is built at creation and by updateKeywords
     * rather than on bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case TYPE_HEADER_CENTERED:
                configureCenteredHeader((CenteredHeaderHolder) holder, position);
                break;
            case TYPE_HEADER_BUTTON:
                configureButtonHeader((ButtonHeaderHolder) holder, position);
                break;
            case TYPE_RECYCLER_PLAYLISTS:
                configurePlaylistRecycler((RecyclerHolder) holder);
                break;
            case TYPE_PAGER_SLIDER:
                configurePagerSlider((PagerHolder) holder);
                break;
            case TYPE_RECYCLER_SONGS:
                configureSongsRecycler((RecyclerHolder) holder);
                break;
            case TYPE_RECYCLER_ALBUMS:
                configureAlbumsRecycler((RecyclerHolder) holder);
                break;
            case TYPE_RECYCLER_RADIOS:
                configureRadioRecycler((RecyclerHolder) holder);
                break;
        }
    }

    /**
     * Only the keywords title row uses the centered layout, so TITLE_KEYWORDS is the only case
     * handled.
     */
    private void configureCenteredHeader(CenteredHeaderHolder holder, int position) {
        switch (ListItems.values()[position]) {
            case TITLE_KEYWORDS: {
                holder.titleTV.setText(mTitles.get(ListItems.TITLE_KEYWORDS.ordinal()).get(KEY_TITLE));
                holder.descriptionTV.setText(mTitles.get(ListItems.TITLE_KEYWORDS.ordinal())
                        .get(KEY_DESCRIPTION));
            }
            break;
        }
    }

    /**
     * Binds the four section headers that carry a button. mActivity must be a MainActivity or the
     * cast throws. mTitles.get(position) works because position equals the ordinal; for example,
     * position 7 is TITLE_ALBUMS.
     */
    private void configureButtonHeader(ButtonHeaderHolder holder, int position) {

        final MainActivity activity = (MainActivity) mActivity;

        holder.titleTV.setText(mTitles.get(position).get(KEY_TITLE));
        // Holders are reused across header rows, so the background, the action button and the
        // play button are reset on every bind. Only TITLE_SONGS shows the play button again.
        holder.container.setBackgroundResource(android.R.color.transparent);
        holder.playIB.setVisibility(View.GONE);
        holder.actionBtn.setVisibility(View.VISIBLE);

        switch (ListItems.values()[position]) {
            case TITLE_SONGS: {
                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens tab index 0 of the tabbed fragment. The flag is added only when
                        // that fragment already has an arguments bundle.
                        Fragment fragment = FragmentUtils.createTabbedFragment(0);
                        if (fragment.getArguments() != null) {
                            fragment.getArguments().putString(LOAD_MORE_CLICKED, LOAD_MORE_CLICKED);
                        }
                        activity.switchContent((LazyFragment) fragment, false, false, true, TagFromEnum.FROM_TOP.toString());
                    }
                });
                holder.playIB.setVisibility(View.VISIBLE);
                holder.playIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queues the whole top songs cursor starting at index 0 and redraws the
                        // song grid. If the cursor is missing or closed, the tap does nothing.
                        if (mSongsCursor != null && !mSongsCursor.isClosed()) {
                            SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_TOP, null, 0);
                            PlayerController.getInstance().openPlaylist(
                                    MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                            mScrollSongs = true;
                            if (mSongAdapter != null) mSongAdapter.notifyDataSetChanged();
                            LogUtils.LOGE("RECYCLEVIEW songs", "in playB");
                        }
                    }
                });
            }
            break;
            case TITLE_RADIOS: {
                // The "see all" radios button is shown only for the "pelletix" brand.
                if(!"pelletix".equals(UserUtils.getBrand())){
                    holder.actionBtn.setVisibility(View.GONE);
                }else{
                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // CLEAR_TOP brings an existing RadioActivity in the task to the front
                        // instead of stacking a new one, and NO_ANIMATION skips the transition.
                        Intent radioIntent = new Intent(activity, RadioActivity.class);
                        radioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(radioIntent);

                    }
                });}
            }
            break;
            case TITLE_ALBUMS: {
                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeAlbumsFragment fragment = new HomeAlbumsFragment();
                        activity.switchContent(fragment, false, false, true, TagFromEnum.FROM_ALBUMS.toString());
                    }
                });
            }
            break;
            case TITLE_PLAYLISTS: {

                // The keyword comes from the selected tag view. With no selection, or with the
                // "recente" id, the title falls back to the recommended text.
                final String title;
                final Keyword keyword;
                if (mSelectedKeywordView != null) {
                    keyword = (Keyword) mSelectedKeywordView.getTag();
                } else {
                    keyword = null;
                }

                String titleContext = keyword == null || keyword.getId().equals("recente") ?
                        mActivity.getString(R.string.discover_recommended) : keyword.getTitle();

                // Fills the one placeholder in the playlists title pattern with the keyword title
                // or the recommended text.
                title = String.format(mTitles.get(position).get(KEY_TITLE), titleContext);

                // Upper-cases only the first character, so "rock playlists" becomes "Rock
                // playlists". The formatted title must not be empty.
                String finalTitle = title.substring(0, 1).toUpperCase() + title.substring(1);
                holder.titleTV.setText(finalTitle);

                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no keyword an empty id is sent. The title passed on is the
                        // formatted text before capitalization.
                        String str = keyword != null ? keyword.getId() : "";
                        KeywordPlaylistsFragment keyPlaylistFragment = new KeywordPlaylistsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_keyword", str);
                        bundle.putString("key_title", title);
                        keyPlaylistFragment.setArguments(bundle);
                        ((MainActivity) mActivity).switchContent(keyPlaylistFragment, false, false,
                                true, TagFromEnum.FROM_KEYWORD_PLAYLISTS.toString());
                    }
                });
            }
            break;
        }
        // These are set after the switch, so every header gets the same button text and its own
        // description.
        holder.actionBtn.setText(R.string.see_all);
        holder.descriptionTV.setText(mTitles.get(position).get(KEY_DESCRIPTION));
    }

    /**
     * Rows never move because the row set is fixed, so the position serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The spinner shows until playlists arrive. INVISIBLE, unlike GONE, keeps its space. The
     * holder is kept so later updates can reach it.
     */
    private void configurePlaylistRecycler(RecyclerHolder holder) {
        holder.loadingPB.setVisibility(mPlaylists == null ? View.VISIBLE : View.INVISIBLE);
        mPlaylistsHolder = holder;
    }

    private void configureSongsRecycler(RecyclerHolder holder) {
        holder.loadingPB.setVisibility(mSongsCursor == null ? View.VISIBLE : View.INVISIBLE);
        mTopSongsHolder = holder;
    }

    /**
     * The pager is fully configured at creation, so binding only records the holder.
     */
    private void configurePagerSlider(PagerHolder holder) {
        mPagerHolder = holder;
    }

    private void configureAlbumsRecycler(RecyclerHolder holder) {
        mAlbumsHolder = holder;
        holder.loadingPB.setVisibility(mAlbumsCursor == null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The spinner is visible only while the radios list has never been set.
     */
    private void configureRadioRecycler(RecyclerHolder holder) {
        holder.loadingPB.setVisibility(mRadios == null ? View.VISIBLE : View.INVISIBLE);
        mRadioHolder = holder;
    }

    /**
     * Always 11 rows, one per ListItems constant.
     */
    @Override
    public int getItemCount() {
        return ListItems.values().length;
    }

    /**
     * KEYWORD has no case and keeps the initial 0, which is TYPE_TAGS; so position 2 becomes the
     * tags row.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        switch (ListItems.values()[position]) {
            case TITLE_KEYWORDS:
                viewType = TYPE_HEADER_CENTERED;
                break;
            case TITLE_SONGS:
            case TITLE_RADIOS:
            case TITLE_ALBUMS:
            case TITLE_PLAYLISTS:
                viewType = TYPE_HEADER_BUTTON;
                break;
            case PLAYLISTS:
                viewType = TYPE_RECYCLER_PLAYLISTS;
                break;
            case INSPIRATION:
                viewType = TYPE_PAGER_SLIDER;
                break;
            case SONGS:
                viewType = TYPE_RECYCLER_SONGS;
                break;
            case ALBUMS:
                viewType = TYPE_RECYCLER_ALBUMS;
                break;
            case RADIOS:
                viewType = TYPE_RECYCLER_RADIOS;
                break;
        }
        return viewType;
    }

    /**
     * Fades the tag rows in only on the first load, while the spinner is still fully opaque, then
     * fades the spinner out. mTagsHolder must be set, which populateTagsView does first.
     */
    private void animateTagsProgressBar() {
        if (mKeywordsList != null && mTagsHolder.mLoaderPB.getAlpha() == 1f) {
            mTagsHolder.mHolder.setAlpha(0f);
            mTagsHolder.mHolder.animate().alpha(1f);
        }
        mTagsHolder.mLoaderPB.animate().alpha(0f);
    }

    /**
     * Valid only after the tags row has been created; before that, mTagsHolder is null.
     */
    public LinearLayout getTagsHolder() {
        return mTagsHolder.mHolder;
    }

    /**
     * Clears and rebuilds three centered rows. Each row gets size / 3 tags and the middle one also
     * gets size % 3, so 8 keywords give 2, 4 and 2. With fewer than 3 keywords, all go in the
     * middle row. The three rows are added even when there are no keywords.
     */
    private void populateTagsView(TagsHolder holder) {
        mTagsHolder = holder;
        holder.mHolder.removeAllViews();

        int size = mKeywordsList == null ? 0 : mKeywordsList.size();
        int rows = 3;
        int tagsPerRow = size / rows;
        int startPos = 0;
        int margin = Utils.getDimension(R.dimen.keyword_margin);

        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(layoutParams);
            if (size != 0) {
                // The middle row takes the remainder
                int add = i == 1 ? size % 3 : 0;
                int toAdd = tagsPerRow + add;
                for (int j = startPos; j < startPos + toAdd; j++) {
                    View view = inflateTagAndConfigure(linearLayout, mKeywordsList.get(j));
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(0, 0, margin, margin);
                    linearLayout.addView(view);
                }
                startPos += toAdd;
            }
            holder.mHolder.addView(linearLayout);
            // On tablets, the alignment of the tag container follows the current orientation.
            if (Utils.isTablet(mActivity)) onOrientationChange();
        }
        // With no keywords the spinner stays visible and the rows stay empty.
        if (size != 0) animateTagsProgressBar();
    }

    /**
     * The container's layout params must be FrameLayout params, or the cast throws. Landscape
     * centers the tag block and portrait aligns it left. Any other orientation leaves it
     * unchanged.
     */
    private void onOrientationChange() {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTagsHolder != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTagsHolder.mHolder.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mTagsHolder.mHolder.setLayoutParams(params);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTagsHolder != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTagsHolder.mHolder.getLayoutParams();
                params.gravity = Gravity.LEFT;
                mTagsHolder.mHolder.setLayoutParams(params);
            }
        }
    }

    /**
     * Each tag stores its Keyword as the view tag, which the click handler and the playlists
     * header read back.
     */
    private View inflateTagAndConfigure(ViewGroup parent, final Keyword keyword) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = mInflater.inflate(R.layout.item_recycler_keyword, parent, false);
        view.setLayoutParams(layoutParams);
        final TextView tagTV = (TextView) view.findViewById(R.id.irk_tv_text);
        UIUtils.setRobotoLightTypeface(tagTV);
        tagTV.setTag(keyword);
        tagTV.setText(keyword.getTitle());

        tagTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectedKeyword = false;
                // Tapping the selected tag clears it and posts a null keyword. Tapping another tag
                // selects it, posts it, records the tap, and deactivates the previous tag.
                if (mSelectedKeywordView == view) {
                    BusProvider.getInstance().post(new KeywordChangedEvent(null));
                    mSelectedKeywordView.setActivated(false);
                    mSelectedKeywordView = null;
                } else {
                    Keyword keyword = (Keyword) view.getTag();
                    BusProvider.getInstance().post(new KeywordChangedEvent(keyword));
                    KissMetricsHelper.markDiscoverTagClicked(keyword.getTitle());
                    view.setActivated(true);
                    if (mSelectedKeywordView != null) mSelectedKeywordView.setActivated(false);
                    mSelectedKeywordView = view;
                }
            }
        });

        // Re-activates the keyword stored as selected, so the selection survives a rebuild of the
        // cloud after new keywords arrive.
        if (keyword.getId().equals(UserUtils.getSelectedKeyword())) {
            tagTV.setActivated(true);
            mSelectedKeywordView = tagTV;
        }
        if (isSelectedKeyword && keyword.getId().equals("_chosen_by_user")) {
            mSelectedKeywordView = tagTV;
            if (mSelectedKeywordView != null) {
                mSelectedKeywordView.setActivated(true);
                tagTV.setActivated(true);
                UserUtils.setSelectedKeyword("_chosen_by_user");
            }
        }

        return view;
    }

    /**
     * Declaration order is the on-screen order. Positions and mTitles keys both come from the
     * ordinal, so reordering moves rows and their texts together.
     */
    private enum ListItems {
        INSPIRATION, TITLE_KEYWORDS, KEYWORD, TITLE_PLAYLISTS, PLAYLISTS, TITLE_SONGS,
        SONGS, TITLE_ALBUMS, ALBUMS, TITLE_RADIOS, RADIOS
    }

    /**
     * Binds the title and description views for the keywords heading row.
     */
    class CenteredHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.irhc_tv_title) TextView titleTV;
        @BindView(R.id.irhc_tv_description) TextView descriptionTV;
        View container;

        public CenteredHeaderHolder(View itemView) {
            super(itemView);
            container = itemView;
            ButterKnife.bind(this, itemView);
            UIUtils.setRobotoLightTypeface(descriptionTV);
        }
    }

    /**
     * Holds a section header; container is the row root, whose background is reset on every bind.
     */
    class ButtonHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.irhb_tv_title) TextView titleTV;
        @BindView(R.id.irhb_btn_more) Button actionBtn;
        @BindView(R.id.irhb_tv_description) TextView descriptionTV;
        @BindView(R.id.irhb_ib_play) ImageButton playIB;
        View container;

        public ButtonHeaderHolder(View itemView) {
            super(itemView);
            container = itemView;
            ButterKnife.bind(this, itemView);
            UIUtils.setRobotoLightTypeface(descriptionTV);
        }
    }

    /**
     * Shared by the four inner grids; noContentTexView is toggled only by the playlists methods.
     */
    class RecyclerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.irir_rv_content) RecyclerView recyclerView;
        @BindView(R.id.irir_pb_loading) ProgressBar loadingPB;
        @BindView(R.id.no_content_available) TextView noContentTexView;
        View container;

        public RecyclerHolder(View itemView) {
            super(itemView);
            container = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the tag cloud container and the spinner that fades out once keywords are shown.
     */
    class TagsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.irkc_pb_progress) ProgressBar mLoaderPB;
        @BindView(R.id.irkc_holder) LinearLayout mHolder;

        public TagsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Taps on a tag go to that tag's own listener, so this runs for taps on the container
         * around the tags. It clears any selection, stores "recente" as the selected keyword and
         * posts a null keyword. With nothing selected it does nothing.
         */
        @OnClick(R.id.irkc_holder)
        void onEmptySpaceClicked() {
            if (mSelectedKeywordView != null) {
                mSelectedKeywordView.setActivated(false);
                mSelectedKeywordView = null;
                UserUtils.setSelectedKeyword("recente");
                BusProvider.getInstance().post(new KeywordChangedEvent(null));
            }
        }
    }

    /**
     * Holds the auto-scrolling pager; all of its settings are applied in initPagerSlider.
     */
    class PagerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.irp_bvp_slider) AutoScrollViewPager viewPager;

        public PagerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
