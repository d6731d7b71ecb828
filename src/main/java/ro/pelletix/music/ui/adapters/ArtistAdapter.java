/*
 * Drives an artist page as a fixed list of fourteen rows, one per ListItems constant, where a
 * row's position equals its constant's ordinal. getItemViewType maps each constant to a view type,
 * onCreateViewHolder builds header, tags or nested horizontal-list holders, and onBindViewHolder
 * fills the headers and the songs and albums lists. Data arrives separately through the update
 * methods, which keep the latest non-empty data in fields and hide the spinner of a holder
 * recorded at bind time; a row bound later reads the stored data instead. Header buttons open
 * other screens through the hosting MainActivity or start playback of the top songs.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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

import java.util.HashMap;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.KeywordChangedEvent;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.model.retrofit.Radio;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.ui.HomeAlbumsFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.widgets.DividerItemDecoration;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.FragmentUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class ArtistAdapter extends RecyclerView.Adapter {
  /**
   * Used as both key and value in the tabbed fragment's arguments when the last-album header's
   * see-all button opens it.
   */
  public static final String LOAD_MORE_CLICKED = "load_more_clicked";

  /**
   * Key of the single entry in each title map held in mTitles.
   */
  private static final String KEY_TITLE = "kTitle";

  /**
   * View types returned by getItemViewType; several rows share one type, for example all six
   * TITLE_ rows use TYPE_HEADER_BUTTON.
   */
  private final int TYPE_SEARCH = 0;
  private final int TYPE_HEADER_BUTTON = 1;
  private final int TYPE_RECYCLER_SONGS = 2;
  private final int TYPE_RECYCLER_ALBUMS = 3;
  private final int TYPE_RECYCLER_GRID = 4;
  private final int TYPE_RECYCLER_SIMILARS = 5;
  private final int TYPE_RECYCLER_LAST_ALBUM = 6;
  private final int TYPE_RECYCLER_SUGGESTION = 7;

  private DividerItemDecoration mDividerItemDecorationHorizontal;

  private LayoutInflater mInflater;

  private Activity mActivity;

  private SongRecyclerAdapter mSongAdapter;

  /**
   * Set by configureSongsRecycler when the top songs row is bound; updateSongsCursor hides its
   * spinner and skips that step while it is still null.
   */
  private RecyclerHolder mTopSongsHolder;
  private TagsHolder mTagsHolder;
  /**
   * Set by configureAlbumsRecycler; updateAlbumsCursor uses it the same way for the albums
   * spinner.
   */
  private RecyclerHolder mAlbumsHolder;
  private RecyclerHolder mPlaylistsHolder;

  /**
   * Inner adapters are created by the init methods together with their row holders, so they stay
   * null until that row is first created; the update methods check for null and keep the data for
   * later.
   */
  private AlbumRecyclerAdapter mAlbumsAdapter;
  private RadioRecyclerAdapter mRadioAdapter;

  /**
   * Data
   */
  private SparseArray<HashMap<String, String>> mTitles;

  private List<Playlist> mPlaylists;
  private List<Radio> mRadios;

  private PlaylistRecyclerAdapter mPlaylistAdapter;

  /**
   * Latest non-empty cursors from the update methods; while one is null, its row shows the spinner
   * when bound.
   */
  private Cursor mAlbumsCursor, mSongsCursor;

  private View mSelectedKeywordView;


  /**
   * The context must be a MainActivity for header rows to bind, because configureButtonHeader
   * casts it.
   */
  public ArtistAdapter(Activity context) {

    mInflater = LayoutInflater.from(context);

    mActivity = context;

    // Runs after mActivity is set because prepareData reads the title strings from it.
    prepareData();

    mDividerItemDecorationHorizontal = new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL);
    mDividerItemDecorationHorizontal.setDivider(Utils.getDrawable(R.drawable.divider_2dp));

  }

  public void updateLastAlbum(Cursor cursor) {

  }

  public void updateSimilars(Cursor cursor) {

  }

  public void updateSingles(Cursor cursor) {

  }

  public void updateCompilations(Cursor cursor) {

  }

  /**
   * Fills mTitles with one map per header row, keyed by the TITLE_ constant's ordinal, which is
   * also that row's position; for example the top songs title is stored under key 3. The six
   * entries match the six TITLE_ constants, and their strings are read once, here.
   */
  private void prepareData() {
    // TODO the number of elems is hardcoded!!
    mTitles = new SparseArray<>(6);

    HashMap<String, String> titleLastAlbum = new HashMap<>();
    titleLastAlbum.put(KEY_TITLE, mActivity.getString(R.string.section_last_album_on_pelletix));
    mTitles.put(ListItems.TITLE_LAST_ALBUM.ordinal(), titleLastAlbum);


    HashMap<String, String> titleTopSongs = new HashMap<>();
    titleTopSongs.put(KEY_TITLE, mActivity.getString(R.string.discover_tops_title));
    mTitles.put(ListItems.TITLE_TOP_SONGS.ordinal(), titleTopSongs);

    HashMap<String, String> titleAlbums = new HashMap<>();
    titleAlbums.put(KEY_TITLE, mActivity.getString(R.string.section_albums));
    mTitles.put(ListItems.TITLE_ALBUMS.ordinal(), titleAlbums);

    HashMap<String, String> titleSingles = new HashMap<>();
    titleSingles.put(KEY_TITLE, mActivity.getString(R.string.section_singles));
    mTitles.put(ListItems.TITLE_SINGLES.ordinal(), titleSingles);

    HashMap<String, String> titleCompilations = new HashMap<>();
    titleCompilations.put(KEY_TITLE, mActivity.getString(R.string.section_compilations));
    mTitles.put(ListItems.TITLE_COMPILATIONS.ordinal(), titleCompilations);

    HashMap<String, String> titleSimilars = new HashMap<>();
    titleSimilars.put(KEY_TITLE, mActivity.getString(R.string.section_similar_artists));
    mTitles.put(ListItems.TITLE_SIMILARS.ordinal(), titleSimilars);
  }

  /**
   * Keeps the list only when it has at least one item and then forwards it to the playlist adapter
   * if one exists; a null or empty list leaves the previous list in place but still hides the
   * spinner.
   */
  public void updatePlaylists(List<Playlist> playlists, boolean refresh) {
    if (playlists != null && playlists.size() > 0) {
      mPlaylists = playlists;
      if (mPlaylistAdapter != null) {
        mPlaylistAdapter.updatePlaylists(playlists);
      }
    }

    if (mPlaylistsHolder != null) {
      mPlaylistsHolder.loadingPB.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the playlists spinner and redraws the top songs title row, but only after a playlists
   * holder has been recorded.
   */
  public void notifyPlaylists() {
    if (mPlaylistsHolder != null) {
      mPlaylistsHolder.loadingPB.setVisibility(View.GONE);
      notifyTitle();
    }
  }

  /**
   * Rebinds position 3, the TITLE_TOP_SONGS row, so configureButtonHeader runs for it again.
   */
  public void notifyTitle() {
    notifyItemChanged(ListItems.TITLE_TOP_SONGS.ordinal());
  }

  /**
   * A null or empty cursor is not stored, yet the spinner is hidden either way, so an empty result
   * shows an empty row instead of endless loading. When the row is not bound yet,
   * configureSongsRecycler applies the stored cursor later.
   */
  public void updateSongsCursor(Cursor songsCursor) {
    if (songsCursor != null && songsCursor.getCount() > 0) {
      mSongsCursor = songsCursor;
      if (mSongAdapter != null) {
        mSongAdapter.updateSongsCursor(songsCursor);
      }
    }

    if (mTopSongsHolder != null) {
      mTopSongsHolder.loadingPB.setVisibility(View.GONE);
    }

  }

  /**
   * Albums counterpart of updateSongsCursor with the same storage and spinner rules;
   * configureAlbumsRecycler applies the stored cursor when the row is bound afterwards.
   */
  public void updateAlbumsCursor(Cursor albumsCursor) {
    if (albumsCursor != null && albumsCursor.getCount() > 0) {
      mAlbumsCursor = albumsCursor;
      if (mAlbumsAdapter != null) {
        mAlbumsAdapter.updateAlbumsCursor(mAlbumsCursor);
      }
    }

    if (mAlbumsHolder != null) {
      mAlbumsHolder.loadingPB.setVisibility(View.GONE);
    }

  }

  /**
   * Rebinds every row, so headers reset their text, listeners and visibility.
   */
  public void onLanguageUpdated() {
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
    RecyclerView.ViewHolder holder = null;

    switch (type) {
      case TYPE_SEARCH:

        holder = new TagsHolder(mInflater.inflate(R.layout.item_recycler_keywords_container, viewGroup, false));
        break;

      case TYPE_HEADER_BUTTON:
        // R.layout.grid also backs CenteredHeaderHolder for TYPE_RECYCLER_GRID, so it must contain
        // the view IDs of both holder types or binding throws.
        View viewHeader = mInflater.inflate(R.layout.grid, viewGroup, false);
        holder = new ButtonHeaderHolder(viewHeader);
        break;

      case TYPE_RECYCLER_SONGS:
        holder = initRecyclerSongs(viewGroup);
        break;

      case TYPE_RECYCLER_ALBUMS:
        holder = initRecyclerAlbums(viewGroup);
        break;

      case TYPE_RECYCLER_GRID:
        View v = mInflater.inflate(R.layout.grid, viewGroup, false);
        holder = new CenteredHeaderHolder(v);
        break;
      case TYPE_RECYCLER_SIMILARS:
        View viewGrid = mInflater.inflate(R.layout.grid, viewGroup, false);
        holder = new ButtonHeaderHolder(viewGrid);
        break;

      case TYPE_RECYCLER_LAST_ALBUM:
        holder = initRecyclerSongs(viewGroup);
        break;

      case TYPE_RECYCLER_SUGGESTION:

        mInflater.inflate(R.layout.item_last_album, viewGroup, false);
        holder = initRecyclerRadios(viewGroup);
        break;
    }

    return holder;
  }

  private RecyclerView.ViewHolder init(ViewGroup parent) {
    View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
    mPlaylistAdapter = new PlaylistRecyclerAdapter(mActivity);
    GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2, GridLayoutManager.HORIZONTAL, false);
    RecyclerHolder recHolder = new RecyclerHolder(view);
    recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_playlists_height);
    recHolder.recyclerView.setLayoutManager(layoutManager);
    recHolder.recyclerView.setAdapter(mPlaylistAdapter);

    recHolder.recyclerView.setHasFixedSize(true);
    return recHolder;

  }

  /**
   * Inflates the shared inner-list row, gives it a new song adapter and fixes its height from a
   * dimension resource. The adapter is stored in mSongAdapter, which configureSongsRecycler and
   * the play button then use.
   */
  private RecyclerView.ViewHolder initRecyclerSongs(ViewGroup parent) {
    View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
    mSongAdapter = new SongRecyclerAdapter(mActivity, TagFromEnum.FROM_WHATSNEW);
    // In HORIZONTAL orientation the span count of 5 is the number of rows, and the list scrolls
    // sideways in columns of five items.
    GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5, GridLayoutManager.HORIZONTAL, false);
    RecyclerHolder songsHolder = new RecyclerHolder(view);
    songsHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_songs_height);
    songsHolder.recyclerView.setLayoutManager(layoutManager);
    songsHolder.recyclerView.setAdapter(mSongAdapter);

    // The inner list's size does not depend on its contents, since the height is set above, so
    // adapter changes need no relayout of the outer row.
    songsHolder.recyclerView.setHasFixedSize(true);
    return songsHolder;

  }

  /**
   * Single-row horizontal strip whose new album adapter is stored in mAlbumsAdapter, with its
   * height taken from the albums dimension.
   */
  private RecyclerView.ViewHolder initRecyclerAlbums(ViewGroup parent) {
    View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
    mAlbumsAdapter = new AlbumRecyclerAdapter(mActivity);
    GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false);
    RecyclerHolder recHolder = new RecyclerHolder(view);
    recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_albums_height);
    recHolder.recyclerView.setLayoutManager(layoutManager);
    recHolder.recyclerView.setAdapter(mAlbumsAdapter);

    recHolder.recyclerView.setHasFixedSize(true);
    return recHolder;

  }

  /**
   * Same shape as initRecyclerSongs, but with a radio adapter and with the inner list forced to
   * match its parent's width.
   */
  private RecyclerView.ViewHolder initRecyclerRadios(ViewGroup parent) {
    View view = mInflater.inflate(R.layout.item_recycler_inner_recycler, parent, false);
    mRadioAdapter = new RadioRecyclerAdapter(mActivity);
    GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5, GridLayoutManager.HORIZONTAL, false);
    RecyclerHolder recHolder = new RecyclerHolder(view);
    recHolder.recyclerView.getLayoutParams().height = Utils.getDimension(R.dimen.recycler_songs_height);
    recHolder.recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    recHolder.recyclerView.setLayoutManager(layoutManager);
    recHolder.recyclerView.setAdapter(mRadioAdapter);

    recHolder.recyclerView.setHasFixedSize(true);
    return recHolder;

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    int type = getItemViewType(position);

    switch (type) {

      case TYPE_SEARCH:
        break;

      case TYPE_HEADER_BUTTON:
        configureButtonHeader((ButtonHeaderHolder) viewHolder, position);
        break;

      case TYPE_RECYCLER_SONGS:
        configureSongsRecycler((RecyclerHolder) viewHolder);
        break;

      case TYPE_RECYCLER_ALBUMS:
        configureAlbumsRecycler((RecyclerHolder) viewHolder);
        break;

      case TYPE_RECYCLER_GRID:
        break;
      case TYPE_RECYCLER_SIMILARS:
        break;
    }
  }

  /**
   * Resets the reusable header first: title from mTitles at this position, transparent background,
   * play button hidden and click listener cleared, because a recycled holder may still carry
   * another header's listener. Only the last album, top songs, albums and singles headers then get
   * an action, so the compilations and similar artists headers keep none. The button label is set
   * to the see-all string in every case.
   */
  private void configureButtonHeader(ButtonHeaderHolder holder, int position) {
    final MainActivity activity = (MainActivity) mActivity;
    holder.titleTV.setText(mTitles.get(position).get(KEY_TITLE));
    holder.container.setBackgroundResource(android.R.color.transparent);
    holder.playIB.setVisibility(View.GONE);
    holder.actionBtn.setOnClickListener(null);

    // Position indexes the enum directly because rows and constants line up one to one; for
    // example position 5 gives TITLE_ALBUMS.
    switch (ListItems.values()[position]) {
      case TITLE_LAST_ALBUM:
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Opens the tabbed fragment for index 0 and marks its arguments with
            // LOAD_MORE_CLICKED; nothing is marked when the fragment has no arguments.
            final Fragment fragment = FragmentUtils.createTabbedFragment(0);

            if (fragment.getArguments() != null) {
              fragment.getArguments().putString(LOAD_MORE_CLICKED, LOAD_MORE_CLICKED);
            }
            activity.switchContent((LazyFragment) (fragment), false, false, true,
                TagFromEnum.FROM_TOP.toString());
          }
        });
        holder.playIB.setVisibility(View.VISIBLE);
        holder.playIB.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Plays only when the songs cursor is loaded and still open; otherwise the click does
            // nothing. The song list built from the cursor goes to the player controller with a
            // descriptor tagged FROM_TOP, and the song rows are then refreshed.
            if (mSongsCursor != null && !mSongsCursor.isClosed()) {
              SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_TOP, null, 0);
              PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
              mSongAdapter.notifyDataSetChanged();
              LogUtils.LOGE("RECYCLEVIEW songs", "in playB");
            }
          }
        });
        break;
      case TITLE_TOP_SONGS:
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final Intent radioIntent = new Intent(activity, RadioActivity.class);
            // CLEAR_TOP reuses a RadioActivity already in the task by closing the activities above
            // it, and NO_ANIMATION skips the transition.
            radioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(radioIntent);
          }
        });
        break;
      // The albums and singles headers both open a new HomeAlbumsFragment under the same albums
      // tag.
      case TITLE_ALBUMS:
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final HomeAlbumsFragment fragment = new HomeAlbumsFragment();
            activity.switchContent(fragment, false, false, true, TagFromEnum.FROM_ALBUMS.toString());
          }
        });
        break;
      case TITLE_SINGLES:
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final HomeAlbumsFragment fragment = new HomeAlbumsFragment();
            activity.switchContent(fragment, false, false, true, TagFromEnum.FROM_ALBUMS.toString());
          }
        });
        break;
    }
    holder.actionBtn.setText(R.string.see_all);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private void configurePlaylistRecycler(RecyclerHolder holder) {
    holder.loadingPB.setVisibility(mPlaylists == null ? View.VISIBLE : View.INVISIBLE);
    mPlaylistsHolder = holder;
  }

  /**
   * Pushes the stored cursor, possibly null, into the song adapter and shows the spinner only
   * while no cursor has arrived. It also records the holder so updateSongsCursor can hide the
   * spinner later; INVISIBLE keeps the spinner's space in the layout, unlike the GONE used by the
   * update methods.
   */
  private void configureSongsRecycler(RecyclerHolder holder) {
    mSongAdapter.updateSongsCursor(mSongsCursor);
    holder.loadingPB.setVisibility(mSongsCursor == null ? View.VISIBLE : View.INVISIBLE);
    mTopSongsHolder = holder;
  }

  /**
   * Records the holder first, then shows the spinner while mAlbumsCursor is null and forwards the
   * cursor only when it has rows.
   */
  private void configureAlbumsRecycler(RecyclerHolder holder) {
    mAlbumsHolder = holder;
    final View loadingView = holder.loadingPB;

    loadingView.setVisibility(mAlbumsCursor == null ? View.VISIBLE : View.INVISIBLE);
    if (mAlbumsCursor != null && mAlbumsCursor.getCount() > 0) {
      mAlbumsAdapter.updateAlbumsCursor(mAlbumsCursor);
    }
  }

  private void configureRadioRecycler(RecyclerHolder holder) {
    holder.loadingPB.setVisibility(mRadios == null ? View.VISIBLE : View.INVISIBLE);

    mRadioAdapter.updateRadioList(mRadios);
  }

  @Override
  public int getItemCount() {
    return ListItems.values().length;
  }

  @Override
  public int getItemViewType(int position) {
    int type = TYPE_SEARCH;

    switch (ListItems.values()[position]) {

      case SEARCH:
        type = TYPE_SEARCH;
        break;

      case TITLE_LAST_ALBUM:
      case TITLE_TOP_SONGS:
      case TITLE_ALBUMS:
      case TITLE_SINGLES:
      case TITLE_COMPILATIONS:
      case TITLE_SIMILARS:
        type = TYPE_HEADER_BUTTON;
        break;

      case LAST_ALBUM:
        type = TYPE_RECYCLER_LAST_ALBUM;
        break;
      case TOP_SONGS:
        type = TYPE_RECYCLER_SONGS;
        break;
      case ALBUMS:
        type = TYPE_RECYCLER_ALBUMS;
        break;
      case COMPILATIONS:
        type = TYPE_RECYCLER_GRID;
        break;
      case SINGLES:
        type = TYPE_RECYCLER_GRID;
        break;
      case SUGGESTION:
        type = TYPE_RECYCLER_SUGGESTION;
        break;
      case SIMILARS:
        type = TYPE_RECYCLER_SIMILARS;
        break;
    }

    return type;
  }

  private void onOrientationChange() {

    int orientation = mActivity.getResources().getConfiguration().orientation;

    FrameLayout.LayoutParams params;

    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

      if (mTagsHolder != null) {
        params = (FrameLayout.LayoutParams) mTagsHolder.mHolder.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;

        mTagsHolder.mHolder.setLayoutParams(params);
      }

    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

      if (mTagsHolder != null) {
        params = (FrameLayout.LayoutParams) mTagsHolder.mHolder.getLayoutParams();
        params.gravity = Gravity.LEFT;

        mTagsHolder.mHolder.setLayoutParams(params);
      }
    }
  }

  /**
   * Declaration order sets row order, and ordinals serve as adapter positions and mTitles keys, so
   * inserting or moving a constant shifts every later row and its title key.
   */
  private enum ListItems {
    // main
    SEARCH,

    // content
    TITLE_LAST_ALBUM,
    LAST_ALBUM,

    TITLE_TOP_SONGS,
    TOP_SONGS,

    TITLE_ALBUMS,
    ALBUMS,

    TITLE_SINGLES,
    SINGLES,

    TITLE_COMPILATIONS,
    COMPILATIONS,

    SUGGESTION,

    TITLE_SIMILARS,
    SIMILARS,
  }

  /**
   * Holder for a nested horizontal list with its spinner; ButterKnife.bind fills the annotated
   * fields, which are package-private so the binding class in this package can assign them.
   */
  class RecyclerHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.irir_rv_content)
    RecyclerView recyclerView;

    @BindView(R.id.irir_pb_loading)
    ProgressBar loadingPB;

    View container;

    public RecyclerHolder(View itemView) {
      super(itemView);
      container = itemView;

      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Header row holder; the light typeface is applied only after ButterKnife.bind, because
   * descriptionTV is null until binding has run.
   */
  class ButtonHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.irhb_ib_play)
    ImageButton playIB;

    @BindView(R.id.irhb_tv_title)
    TextView titleTV;

    @BindView(R.id.irhb_tv_description)
    TextView descriptionTV;

    @BindView(R.id.irhb_btn_more)
    Button actionBtn;

    View container;

    public ButtonHeaderHolder(View itemView) {
      super(itemView);
      container = itemView;

      ButterKnife.bind(this, itemView);

      UIUtils.setRobotoLightTypeface(descriptionTV);
    }
  }


  /**
   * Centered header holder, bound the same way as ButtonHeaderHolder but with only a title and a
   * description.
   */
  class CenteredHeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.irhc_tv_title)
    TextView titleTV;

    @BindView(R.id.irhc_tv_description)
    TextView descriptionTV;

    View container;

    public CenteredHeaderHolder(View itemView) {
      super(itemView);
      container = itemView;

      ButterKnife.bind(this, itemView);

      UIUtils.setRobotoLightTypeface(descriptionTV);
    }
  }

  /**
   * Holder for the keyword row; its binding wires clicks on mHolder to onEmptySpaceClicked.
   */
  class TagsHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.irkc_holder)
    LinearLayout mHolder;

    @BindView(R.id.irkc_pb_progress)
    ProgressBar mLoaderPB;

    public TagsHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.irkc_holder)
    void onEmptySpaceClicked() {
      // Acts only when a keyword view is selected: it deactivates that view, forgets it, stores
      // the fixed default keyword and posts a KeywordChangedEvent with null on the bus. A click
      // with nothing selected does nothing.
      if (mSelectedKeywordView != null) {
        mSelectedKeywordView.setActivated(false);
        mSelectedKeywordView = null;

        UserUtils.setSelectedKeyword("recente");
        BusProvider.getInstance().post(new KeywordChangedEvent(null));
      }
    }
  }
}
