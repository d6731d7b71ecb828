/*
 * Shows the playlists that match the keyword from the fragment arguments in a paging grid,
 * fetching them page by page through PelletixApiHelper. onViewCreated binds the views, restores
 * the offset and empty-view flag, builds the adapter and sends a first request for up to 50 items.
 * Later pages load when the grid asks for more, and a PlanChangedEvent on the bus clears and
 * reloads the list. onResume registers for bus events and a refresh broadcast, and onPause undoes
 * both. Request callbacks check mAdapter, which onDestroyView clears, so replies that arrive after
 * the view is gone do nothing.
 */
package ro.pelletix.music.ui;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.paging.gridview.PagingBaseAdapter;
import com.paging.gridview.PagingGridView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryPlaylistsByKeyword;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.sync.responses.GetPlaylistsForKeywordResponse;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.Utils;

public class KeywordPlaylistsFragment extends LazyFragment implements IRefreshable, ABTitleUpdateInterface,
                                                                      LoaderManager.LoaderCallbacks<Cursor>
{

  /**
   * Argument keys: KEY_KEYWORD selects the playlists, and KEY_TITLE is shown in the action bar.
   */
  public static final String KEY_KEYWORD = "key_keyword";
  public static final String KEY_TITLE = "key_title";

  /**
   * Keys under which onSaveInstanceState stores the grid state, the empty-view flag and the paging
   * offset.
   */
  private static final String SAVED_GRID = "grid";
  private static final String SAVED_EMPTY = "empty";
  private static final int LOADER_PLAYLIST_KEYWORD = 0;
  /**
   * Page size of the first request; a reply of exactly this many items tells the grid that more
   * may follow.
   */
  private static final int MAX_ITEMS_TO_LOAD = 50;
  private static final String SAVED_OFFSET = "offset";

  /**
   * Required view, so the binding throws if the layout lacks it; mEmpty and mEmptyImg are optional
   * and may stay null.
   */
  @BindView(R.id.grid_loadmore) PagingGridView mGrid;
  @Nullable
  @BindView(R.id.empty) ProgressBar mEmpty;
  @Nullable @BindView(R.id.empty_iv) View mEmptyImg;

  private PlaylistAdapter mAdapter;
  private BroadcastReceiver mRefreshReceiver;
  private String mTitle;
  /**
   * Offset for the next page request; it is set from the adapter count before each load-more
   * request and saved across recreation.
   */
  private int mOffset = 0;
  /**
   * Restored from saved state; when true, onViewCreated makes mEmptyImg the grid's empty view.
   */
  private boolean isEmptyImg = false;
  private String mKeyword;

  private Unbinder unbinder;

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putInt(SAVED_OFFSET, mOffset);

    // Grid state and the empty flag are saved only while the view exists, since onDestroyView sets
    // mGrid to null.
    if (mGrid != null) {
      outState.putParcelable(SAVED_GRID, mGrid.onSaveInstanceState());
      outState.putBoolean(SAVED_EMPTY, isEmptyImg);
    }

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.playlists_grid_loadmore, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);

    // State is restored before the adapter is built, so the empty-view check below sees the saved
    // flag.
    if (savedInstanceState != null) {
      mOffset = savedInstanceState.getInt(SAVED_OFFSET);
      isEmptyImg = savedInstanceState.getBoolean(SAVED_EMPTY);
    }

    if (getArguments() != null) {
      this.mTitle = getArguments().getString(KEY_TITLE);
      this.mKeyword = getArguments().getString(KEY_KEYWORD);

      // A missing keyword becomes an empty string, so the requests never receive null.
      if (mKeyword == null) {
        mKeyword = "";
      }
    }

    getLoaderManager().restartLoader(LOADER_PLAYLIST_KEYWORD, null, this);
    // A new adapter starts empty each time the view is built, and the first request below fills
    // it.
    mAdapter = new PlaylistAdapter();
    mGrid.setAdapter(mAdapter);
    mGrid.setVerticalFadingEdgeEnabled(false);

    if (isEmptyImg) {
      mGrid.setEmptyView(mEmptyImg);
    }

    // Paging starts enabled; each onFinishLoading call then sets it from whether the reply filled
    // its page.
    mGrid.setHasMoreItems(true);

    mGrid.setPagingableListener(new PagingGridView.Pagingable() {

      @Override public void onLoadMoreItems()
      {
        // The next page starts after the items already shown.
        KeywordPlaylistsFragment.this.mOffset = mAdapter.getCount();

        // Asks for 99 items from mOffset; with 50 items already shown, the request starts at
        // offset 50.
        PelletixApiHelper.getInstance()
            .getPlaylistsForKeyword(mKeyword, mOffset, 99,
                                    new Callback<GetPlaylistsForKeywordResponse>() {
                                      @Override
                                      public void onResponse(
                                          final Response<GetPlaylistsForKeywordResponse> response, final Retrofit retrofit
                                      )
                                      {
                                        if (mAdapter != null && response != null && response.body() != null
                                            && response.body().getPlaylists() != null) {
                                          // A reply of exactly 99 items keeps paging on, while a
                                          // shorter one, say 40, tells the grid the list has
                                          // ended; the new items go to the grid along with that
                                          // flag.
                                          mGrid.onFinishLoading(response.body().getPlaylists().size() == 99,
                                                                response.body().getPlaylists());
                                        }
                                      }

                                      @Override
                                      public void onFailure(final Throwable t)
                                      {
                                        t.toString();
                                        // The load ends with paging still on, so a later scroll
                                        // asks for this page again.
                                        if (mAdapter != null) {
                                          mGrid.onFinishLoading(true, new ArrayList<Playlist>());
                                        }
                                      }
                                    });
      }

    });

    mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(final AdapterView<?> grid, final View view, final int pos, final long id)
      {
        // A click opens the playlist page; a null item or a detached fragment is ignored.
        final Playlist playlist = (Playlist) grid.getItemAtPosition(pos);
        if (playlist != null && getActivity() != null) {
          NavigationUtils.goToPlaylistPage(getActivity(), playlist.getIdentifier(), "from_descopera", false);
        }
      }

    });

    // The first page holds up to 50 items from offset 0 and is requested right after the listeners
    // are set.
    PelletixApiHelper.getInstance()
        .getPlaylistsForKeyword(mKeyword, 0, MAX_ITEMS_TO_LOAD,
                                new Callback<GetPlaylistsForKeywordResponse>() {
                                  @Override
                                  public void onResponse(
                                      final Response<GetPlaylistsForKeywordResponse> response, final Retrofit retrofit
                                  )
                                  {
                                    if (mAdapter != null && response != null && response.body() != null
                                        && response.body().getPlaylists() != null) {
                                      // If exactly 50 come back, paging stays on and the grid's
                                      // load-more listener fetches the rest; with fewer, paging
                                      // ends.
                                      mGrid.onFinishLoading(response.body().getPlaylists().size() == MAX_ITEMS_TO_LOAD,
                                                            response.body().getPlaylists());
                                    }
                                  }

                                  @Override
                                  public void onFailure(final Throwable t)
                                  {
                                    t.toString();
                                    // The load ends with no items, so the empty view shows.
                                    if (mAdapter != null) {
                                      mGrid.onFinishLoading(false, new ArrayList<Playlist>());
                                    }
                                  }
                                });
  }

  /**
   * Receives bus events only between onResume and onPause. It clears the grid and reloads the
   * first 99 items, doing the work on the UI thread because the adapter and grid are changed
   * there.
   */
  @Subscribe
  public void onPlanChanged(PlanChangedEvent event)
  {
    if (mAdapter != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run()
        {
          mAdapter.getItems().clear();
          mAdapter.notifyDataSetChanged();
          // Set to the size of the reload; the next load-more call overwrites it with the adapter
          // count.
          mOffset = 99;

          PelletixApiHelper.getInstance()
              .getPlaylistsForKeyword(mKeyword, 0, 99,
                                      new Callback<GetPlaylistsForKeywordResponse>() {
                                        @Override
                                        public void onResponse(
                                            final Response<GetPlaylistsForKeywordResponse> response, final Retrofit retrofit
                                        )
                                        {
                                          if (mAdapter != null && response != null && response.body() != null
                                              && response.body().getPlaylists() != null) {
                                            mGrid.onFinishLoading(response.body().getPlaylists().size() == 99,
                                                                  response.body().getPlaylists());
                                          }
                                        }

                                        @Override public void onFailure(final Throwable t)
                                        {
                                          t.toString();
                                        }
                                      });
        }
      });
    }
  }

  @Override public void onConfigurationChanged(final Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // On tablets the column count is read again from resources, so rotating the device can change
    // it; other devices keep the current count.
    if (Utils.isTablet(getContext()) && mAdapter != null) {
      mGrid.setNumColumns(getResources().getInteger(R.integer.grid_loadmore_count));
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Undoes both registrations made in onResume; unregisterReceiver throws for a receiver that is
    // not registered, so these calls must stay paired with onResume.
    BusProvider.getInstance().unregister(this);
    getActivity().unregisterReceiver(mRefreshReceiver);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    BusProvider.getInstance().register(this);
    // A new receiver is made on each resume and is given this fragment as its IRefreshable.
    mRefreshReceiver = new RefreshReceiver(this);
    Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
  }

  @Nullable
  @Override
  public String getToBeSavedFragment()
  {
    return null;
  }

  @Override
  public void onRefresh()
  {

  }

  /**
   * Requires a MainActivity host. Hides the drawer indicator and shows the title from the
   * arguments; does nothing while detached.
   */
  @Override
  public void onABTitleUpdate()
  {
    if (getActivity() != null) {
      ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
      ((MainActivity) getActivity()).getSupportActionBar().setTitle(mTitle);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Selects rows whose keyword equals mKeyword, passing a null keyword as an empty string,
    // ordered by playlists_home ascending.
    Loader<Cursor> loader = new CursorLoader(getActivity(),
                                             PelletixContract.PlaylistsByKeyword.buildWithFollowedUri(),
                                             QueryPlaylistsByKeyword.PROJECTION,
                                             "keyword= ?",
                                             new String[] { mKeyword == null ? "" : mKeyword },
                                             "playlists_by_keywords.playlists_home ASC"
    );

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data)
  {

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {

  }

  /**
   * Keeps the loaded playlists in the items list of PagingBaseAdapter, which the grid's
   * onFinishLoading extends; item positions double as ids.
   */
  public class PlaylistAdapter extends PagingBaseAdapter<Playlist>
  {

    private LayoutInflater mInflater;

    public PlaylistAdapter()
    {
      // The inflater comes from the fragment, so the adapter must be built while the fragment is
      // attached, as it is in onViewCreated.
      this.mInflater = getLayoutInflater(null);
    }


    @Override
    public int getCount()
    {
      return items.size();
    }

    /**
     * Returns the live list rather than a copy; onPlanChanged clears it directly and then calls
     * notifyDataSetChanged.
     */
    public List<Playlist> getItems()
    {
      return items;
    }

    @Override
    public Playlist getItem(int position)
    {
      return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      PlaylistHolder holder;

      // A new cell gets a holder, which its constructor stores as the view tag; a recycled cell
      // reuses that tag.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.item_grid, parent, false);
        holder = new PlaylistHolder(convertView);
      } else {
        holder = (PlaylistHolder) convertView.getTag();
      }

      final Playlist current = items.get(position);

      // A null entry returns the cell as it is, so a recycled view keeps whatever it last showed.
      if (current == null || holder == null) {
        return convertView;
      }

      holder.titleTV.setText(current.getTitle());

      // The plural form is chosen by the follower count, so 1 and 5 may pick different strings,
      // and the same count fills the placeholder.
      holder.subtitleTV
          .setText((Utils.getContext().getResources().getQuantityString(R.plurals.follows, current.getCountFollowers(),
                                                                       current.getCountFollowers())));
      // The holder keeps the playlist now shown, so its click handlers act on it rather than on
      // the one a recycled view showed before.
      holder.setPlaylist(current);

      // Loads the cover sized to the playlist item width, with blank_album as the placeholder.
      ImageUtils.loadPicasso(holder.thumbSIV, current.getCoverUrl(), R.drawable.blank_album,
                             (int) Utils.getContext().getResources().getDimension(R.dimen.item_recycler_playlist_width));

      return convertView;
    }


    /**
     * The annotated fields are filled by the binding made in the constructor.
     */
    class PlaylistHolder
    {
      @BindView(R.id.grid_tv_title) TextView titleTV;
      @BindView(R.id.grid_tv_artist) TextView subtitleTV;
      @BindView(R.id.grid_iv_thumb) SquareImageViewPicasso thumbSIV;
      @BindView(R.id.grid_iv_unavailable)
      ImageView unavailableIV;
      @BindView(R.id.grid_btn_overflow)
      ImageButton overflowIB;

      /**
       * The whole cell view; its click listener opens the playlist.
       */
      View containerCV;
      private Playlist mPlaylist;

      public PlaylistHolder(View itemView)
      {
        ButterKnife.bind(this, itemView);
        containerCV = itemView;

        // Stored as the tag so that getView can reuse this holder when the view is recycled.
        itemView.setTag(this);

        containerCV.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            // Uses mPlaylist as set by setPlaylist in getView.
            NavigationUtils.goToPlaylistPage(getActivity(), mPlaylist.getIdentifier(), "from_descopera", false);
          }
        });
      }

      @OnClick(R.id.grid_btn_overflow)
      void onOverflowClicked()
      {
        // Shows the popup anchored at the title, with the follow state read from the local
        // database.
        PopupMenuWindow window = new PopupMenuWindow(getActivity());
        window.showPlaylist(titleTV, mPlaylist.getIdentifier(), true,
                            DatabaseHelper.isPlaylistFollowed(mPlaylist.getIdentifier()), null, mPlaylist.getTitle());
      }


      public void setPlaylist(Playlist playlist) {
        mPlaylist = playlist;
      }
    }
  }

  @Override
  public void onDestroyView()
  {
    // The adapter is detached and mAdapter cleared first; with mAdapter null, late request
    // callbacks skip the grid.
    mGrid.setAdapter(null);
    mAdapter = null;
    mGrid = null;
    mEmpty = null;
    mEmptyImg = null;
    mKeyword = null;

    super.onDestroyView();

    // unbind throws if called twice, so the bindings made in onViewCreated are cleared here
    // exactly once.
    unbinder.unbind();
  }
}
