/*
 * Each edit of the search field stores the trimmed text in currentSearchString. When that text is
 * non-empty and the index is configured, the edit sends an asynchronous Algolia query. The
 * completion handler starts SearchResultsTask only if the text is still the same, and the task
 * checks again before showResults fills the five section adapters. That field is the state the
 * watcher, handler and task share. It is written only by the text watcher, on the main thread.
 * Empty text swaps the results for the recent-search list stored through UserUtils. Bus events,
 * received between onResume and onPause, close the keyboard or rebind the song rows.
 */
package ro.pelletix.music.ui;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.algolia.search.saas.AlgoliaException;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;

import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONObject;

import org.json.me.JSONArray;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.CloseKeyboardEvent;
import ro.pelletix.music.busevents.SearchSongPlayEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.HandlerHelper;
import ro.pelletix.music.model.Album;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Playlist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.ui.adapters.SearchAlbumRecyclerAdapter;
import ro.pelletix.music.ui.adapters.SearchArtistsRecyclerAdapter;
import ro.pelletix.music.ui.adapters.SearchPlaylistRecyclerAdapter;
import ro.pelletix.music.ui.adapters.SearchSongRecyclerAdapter;
import ro.pelletix.music.ui.adapters.SearchSuggestContentRecyclerAdapter;
import ro.pelletix.music.ui.adapters.SearchTopResultsRecyclerAdapter;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Catalogue search. Each change of the typed text queries Algolia (SearchTextObserver); the
 * answer is parsed off the main thread and shown as the top result plus songs, albums, artists and
 * playlists. "See all" opens the typed results, and an empty field shows the recent searches.
 */
public class SearchFragment extends LazyFragment implements ABTitleUpdateInterface {

    /**
     * Argument key for the screen the search was opened from.
     */
    private static final String ARG_PATH = "path";

    /**
     * The text of the latest query. Answers for any other text are dropped.
     */
    String currentSearchString = "";

    private EditText mSearchET;
    private View mHistoryView;
    private View mResultsView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Built by getIndex on first use and reused for the rest of the fragment's life.
     */
    private Index mIndex;

    /**
     * Section containers whose visibility showResults sets from the parsed lists.
     */
    private View mTopSection, mSongsSection, mAlbumsSection, mArtistsSection, mPlaylistsSection;
    private RecyclerView mSuggestRV;
    private SearchTopResultsRecyclerAdapter mTopAdapter;
    private SearchSongRecyclerAdapter mSongsAdapter;
    private SearchAlbumRecyclerAdapter mAlbumsAdapter;
    private SearchArtistsRecyclerAdapter mArtistsAdapter;
    private SearchPlaylistRecyclerAdapter mPlaylistsAdapter;

    /**
     * @param path the screen the search was opened from, for analytics
     */
    public static SearchFragment newInstance(String path) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Logged only on first creation, not when the fragment is restored.
            FacebookAnalyticsLogs.logViewedContentEvent("Search", "", getArguments().getString(ARG_PATH));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mSearchET = (EditText) view.findViewById(R.id.content_search_et);
        mHistoryView = view.findViewById(R.id.content_search_history);
        mResultsView = view.findViewById(R.id.content_search_results);
        mTopSection = view.findViewById(R.id.content_search_top);
        mSongsSection = view.findViewById(R.id.content_search_songs);
        mAlbumsSection = view.findViewById(R.id.content_search_albums);
        mArtistsSection = view.findViewById(R.id.content_search_artists);
        mPlaylistsSection = view.findViewById(R.id.content_search_playlists);

        mTopAdapter = new SearchTopResultsRecyclerAdapter(getActivity());
        mSongsAdapter = new SearchSongRecyclerAdapter(getActivity());
        mAlbumsAdapter = new SearchAlbumRecyclerAdapter(getActivity());
        mArtistsAdapter = new SearchArtistsRecyclerAdapter(getActivity());
        mPlaylistsAdapter = new SearchPlaylistRecyclerAdapter(getActivity());
        setupList(view, R.id.content_search_top_rv, mTopAdapter);
        setupList(view, R.id.content_search_songs_rv, mSongsAdapter);
        setupList(view, R.id.content_search_albums_rv, mAlbumsAdapter);
        setupList(view, R.id.content_search_artists_rv, mArtistsAdapter);
        setupList(view, R.id.content_search_playlists_rv, mPlaylistsAdapter);
        // The suggest list is kept as a field because showResults toggles it on whether a top
        // result exists.
        mSuggestRV = setupList(view, R.id.content_search_suggest_rv, new SearchSuggestContentRecyclerAdapter(getActivity()));

        // Only songs, albums and artists get a "see all" button. Its tab index matches
        // TabbedFragment's tab order of 0 songs, 1 albums, 2 artists.
        setupMore(view, R.id.content_search_songs_more, 0);
        setupMore(view, R.id.content_search_albums_more, 1);
        setupMore(view, R.id.content_search_artists_more, 2);

        mHistoryAdapter = new HistoryAdapter();
        ListView historyLV = (ListView) view.findViewById(R.id.content_search_history_lv);
        historyLV.setAdapter(mHistoryAdapter);
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem already maps the row to the newest-first order.
                String entry = mHistoryAdapter.getItem(position);
                // setText triggers the text watcher, so tapping a history entry runs that search
                // at once. The selection then puts the cursor after the text.
                mSearchET.setText(entry);
                mSearchET.setSelection(entry.length());
            }
        });

        mSearchET.addTextChangedListener(new SearchTextObserver(this));
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, since the query already ran while
                // typing. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        mSearchET.requestFocus();
        return view;
    }

    private RecyclerView setupList(View root, int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, each section list leaves scrolling to its parent, so the
        // sections scroll together.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        return list;
    }

    /**
     * "See all" opens the typed results on the given tab: 0 songs, 1 albums, 2 artists.
     */
    private void setupMore(View root, int id, final int tab) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                TabbedFragment fragment = new TabbedFragment();
                Bundle args = new Bundle();
                args.putInt("fragment_type", 3);
                // The current text at click time becomes the query of the typed results.
                args.putString("query", currentSearchString);
                args.putInt(TabbedFragment.RESTORED_TAB_POS, tab);
                fragment.setArguments(args);
                ((MainActivity) getActivity()).switchContent(fragment, false, false, "search_results");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so bus events arrive only while
        // the screen is resumed.
        BusProvider.getInstance().register(this);
        onABTitleUpdate();
        // When the field is empty, the history is also reloaded from storage.
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // The keyboard is hidden whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    public void onABTitleUpdate() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.content_search_title);
            // Search turns the drawer indicator off; PlaylistsFragment turns it back on.
            activity.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * An empty search field shows the recent searches, any text the results.
     */
    void updateVisibility() {
        // currentSearchString is stored trimmed, so a field holding only spaces counts as empty.
        boolean empty = currentSearchString.length() == 0;
        mHistoryView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mResultsView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            mHistoryAdapter.load();
        }
    }

    /**
     * The Algolia index from the search settings, or null while the settings lack the app id or
     * key.
     */
    Index getIndex() {
        String app = UserUtils.getAlgoliaAppID();
        String key = UserUtils.getAlgoliaAppKey();
        // The index is created only once. A null or whitespace-only app id or key keeps returning
        // null, and the watcher then sends no query.
        if (mIndex == null && app != null && app.trim().length() != 0 && key != null && key.trim().length() != 0) {
            mIndex = new Client(app, key).getIndex(UserUtils.getAlgoliaIndex());
        }
        return mIndex;
    }

    /**
     * Shows one parsed answer. A section without items is hidden; with no results at all only the
     * suggest-content card is left.
     */
    void showResults(Object topResult, List<Song> songs, List<Album> albums, List<Artist> artists,
                     List<Playlist> playlists) {
        // mSearchET is set only in onCreateView, so answers reaching a fragment that is detached
        // or has no view yet are ignored.
        if (!isAdded() || mSearchET == null) {
            return;
        }
        mTopAdapter.updateTopResult(topResult, currentSearchString);
        mSongsAdapter.updateSongs(songs);
        mAlbumsAdapter.updateAlbums(albums, currentSearchString);
        mArtistsAdapter.updateArtists(artists, currentSearchString);
        mPlaylistsAdapter.updatePlaylists(playlists, currentSearchString);
        // The top section shows only with a top result. Each other section shows only when its
        // list has at least one item.
        mTopSection.setVisibility(topResult != null ? View.VISIBLE : View.GONE);
        mSongsSection.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        mAlbumsSection.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
        mArtistsSection.setVisibility(artists.isEmpty() ? View.GONE : View.VISIBLE);
        mPlaylistsSection.setVisibility(playlists.isEmpty() ? View.GONE : View.VISIBLE);
        // The top result is the first hit that parsed, so it is null only when no hit parsed. The
        // suggest card then stands alone.
        mSuggestRV.setVisibility(topResult == null ? View.VISIBLE : View.GONE);
    }

    private void hideKeyboard() {
        if (mSearchET != null && getActivity() != null) {
            // The window token comes from the search field, which is why a null field skips this.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onCloseKeyboard(CloseKeyboardEvent event) {
        hideKeyboard();
    }

    /**
     * A result song started playing: the rows are rebound so it is highlighted.
     */
    @Subscribe
    public void onSearchSongPlay(SearchSongPlayEvent event) {
        mSongsAdapter.notifyData();
        mTopAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a search for every change of the typed text. It holds no anonymous classes: the
     * Algolia answer goes to SearchCompletionHandler.
     */
    static class SearchTextObserver implements TextWatcher {

        /**
         * Hits requested per query. At most 1 + 5 + 3 × 10 = 36 of them are shown; the rest are
         * only stored.
         */
        private static final int HITS = 40;

        final SearchFragment searchFragment;

        SearchTextObserver(SearchFragment searchFragment) {
            this.searchFragment = searchFragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so "abc " and "abc" give the same text and compare equal in the later
            // checks.
            String text = s.toString().trim();
            // Written before any query starts, so answers for earlier text fail the equality
            // checks in the handler and the task.
            searchFragment.currentSearchString = text;
            searchFragment.updateVisibility();
            Index index = searchFragment.getIndex();
            // Empty text or an unset index sends nothing. Answers still in flight for older text
            // are dropped, because the current text no longer matches.
            if (text.length() == 0 || index == null) {
                return;
            }
            Query query = new Query(text);
            // Only these attributes come back in each hit. parse and the provider writes read
            // nothing else.
            query.setAttributesToRetrieve("_id", "objectID", "cover_url", "album", "album_id", "artist_id",
                    "title", "artist", "artist_and_title", "available_for_lokal", "duration",
                    "count_followers", "count_entries");
            // Only the user's brand, e.g. brand X gives the filter brands:"X".
            query.setFilters(String.format("brands:\"%s\"", UserUtils.getBrand()));
            query.setHitsPerPage(HITS);
            // The handler keeps the Query object so its text can be compared when the answer
            // arrives.
            index.searchAsync(query, new SearchCompletionHandler(this, query));
        }
    }

    static class SearchCompletionHandler implements CompletionHandler {
        /**
         * Reaches the fragment through the observer's reference, not through a reference of its
         * own.
         */
        final SearchFragment.SearchTextObserver observer;

        /**
         * The query whose text is compared with the fragment's current search string.
         */
        final Query query;

        SearchCompletionHandler(SearchFragment.SearchTextObserver observer, Query query) {
            this.observer = observer;
            this.query = query;
        }

        @Override
        public void requestCompleted(final JSONObject jsonResult, AlgoliaException error) {
            // On error the trace is printed and no parsing task starts.
            if (error != null) {
                error.printStackTrace();
                return;
            }


            // Results for an outdated query are dropped. Parsing runs only while the fragment's current
            // search string still equals this query's text, so a slow reply cannot overwrite newer
            // results.
            if (observer.searchFragment.currentSearchString.equals(query.getQuery())) {
                SearchResultsTask task = new SearchResultsTask(this, jsonResult);
                // The thread pool executor lets parsing run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                // AsyncTasks are started through New Relic's instrumentation
                if (!(task instanceof AsyncTask)) {
                    task.executeOnExecutor(executor, null);
                } else {
                    AsyncTaskInstrumentation.executeOnExecutor(task, executor, null);
                }
            } else {
                // A dropped answer is logged with the text it was for.
                LogUtils.LOGE("SEARCH_QUERY_UNASSIGNED", query.getQuery());
            }
        }
    }

    /**
     * Parses one Algolia answer off the main thread. The "_id" prefix of each hit gives its type
     * ("s:" song, "b:" album, "t:" artist, "p:" playlist). The first hit is the top result; the others
     * fill capped per-type lists. The hits are also stored in the provider, so their pages and
     * playback find them. The results are shown only if the search text has not changed meanwhile.
     */
    static class SearchResultsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Limits apply to the lists after the top result. For example, the sixth song hit is
         * parsed and stored but not shown.
         */
        private static final int MAX_SONGS = 5;
        private static final int MAX_ITEMS = 10;

        final SearchCompletionHandler handler;

        final JSONObject jsonResult;

        /**
         * The first hit that parses, whatever its type. It is not repeated in its type's list.
         */
        private Object mTopResult;
        private final List<Song> mSongs = new ArrayList<>();
        private final List<Album> mAlbums = new ArrayList<>();
        private final List<Artist> mArtists = new ArrayList<>();
        private final List<Playlist> mPlaylists = new ArrayList<>();

        SearchResultsTask(SearchCompletionHandler handler, JSONObject jsonResult) {
            this.handler = handler;
            this.jsonResult = jsonResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The org.json answer is reparsed into the org.json.me type the rest of the app reads.
            JSONArray hits = new org.json.me.JSONObject(JSONObjectInstrumentation.toString(jsonResult)).getJSONArray("hits");
            // Provider operations for every parsed hit, gathered here and applied in one batch
            // after the loop.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            for (int i = 0; i < hits.length(); i++) {
                org.json.me.JSONObject hit = hits.getJSONObject(i);
                try {
                    Object item = parse(hit);
                    // Hits with an unknown prefix parse to null and are neither stored nor shown.
                    if (item != null) {
                        HandlerHelper.algoliaParseEntryForDatabase(batch, hit);
                        // Only the very first parsed hit becomes the top result; every later one
                        // goes through add.
                        if (mTopResult == null) {
                            mTopResult = item;
                        } else {
                            add(item);
                        }
                    }
                } catch (RuntimeException e) {
                    // A hit missing a field it needs is left out.
                    LogUtils.LOGE("SEARCH_PARSE", e.getMessage());
                }
            }
            try {
                // A failed batch is only logged; onPostExecute still shows the parsed results.
                Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", batch);
            } catch (Exception e) {
                LogUtils.LOGE("SEARCH_PARSE", "applyBatch", e);
            }
            return null;
        }

        private void add(Object item) {
            // An item whose list is already full matches none of the later branches, because they
            // test other types. It is dropped.
            if (item instanceof Song && mSongs.size() < MAX_SONGS) {
                mSongs.add((Song) item);
            } else if (item instanceof Album && mAlbums.size() < MAX_ITEMS) {
                mAlbums.add((Album) item);
            } else if (item instanceof Artist && mArtists.size() < MAX_ITEMS) {
                mArtists.add((Artist) item);
            } else if (item instanceof Playlist && mPlaylists.size() < MAX_ITEMS) {
                mPlaylists.add((Playlist) item);
            }
        }

        /**
          * Availability follows available_for_lokal; a hit without it counts as unavailable.
          */
        private static Object parse(org.json.me.JSONObject hit) {
            String rawId = hit.getString("_id");
            // For an "_id" like "s:123", the two-character type prefix is cut off, leaving "123".
            String id = rawId.substring(2);
            // true only when available_for_lokal is present and true; missing or false marks the
            // item unavailable.
            boolean unavailable = !(hit.has("available_for_lokal") && hit.getBoolean("available_for_lokal"));
            if (rawId.startsWith("s:")) {
                // Song hits must carry artist_id, artist, title and cover_url.
                Artist artist = new Artist();
                artist.setId(hit.getString("artist_id"));
                artist.setTitle(hit.getString("artist"));
                Album album = new Album();
                album.setArtist(artist);
                // Without album_id, the song's album carries only the artist.
                if (hit.has("album_id")) {
                    album.setId(hit.getString("album_id"));
                    album.setTitle(hit.getString("album"));
                }
                Song song = new Song();
                song.setId(id);
                song.setTitle(hit.getString("title"));
                song.setCoverUrl(hit.getString("cover_url"));
                // duration is optional; without it the song's duration is left unset.
                if (hit.has("duration")) {
                    song.setDuration(hit.getInt("duration"));
                }
                song.setArtist(artist);
                song.setAlbum(album);
                song.setUnavailable(unavailable);
                return song;
            } else if (rawId.startsWith("b:")) {
                Artist artist = new Artist();
                // Album hits may lack artist fields; the album then gets an empty Artist.
                if (hit.has("artist_id")) {
                    artist.setId(hit.getString("artist_id"));
                }
                if (hit.has("artist")) {
                    artist.setTitle(hit.getString("artist"));
                }
                Album album = new Album();
                album.setId(id);
                album.setTitle(hit.getString("title"));
                album.setCoverUrl(hit.getString("cover_url"));
                album.setArtist(artist);
                album.setUnavailable(unavailable);
                return album;
            } else if (rawId.startsWith("t:")) {
                Artist artist = new Artist();
                artist.setId(id);
                artist.setTitle(hit.getString("title"));
                artist.setCoverUrl(hit.getString("cover_url"));
                artist.setUnavailable(unavailable);
                return artist;
            } else if (rawId.startsWith("p:")) {
                Playlist playlist = new Playlist();
                playlist.setId(id);
                playlist.setTitle(hit.getString("title"));
                playlist.setCoverUrl(hit.getString("cover_url"));
                // count_entries is read without a check, while count_followers is optional.
                playlist.setCountSongs(hit.getInt("count_entries"));
                if (hit.has("count_followers")) {
                    playlist.setCountFollowers(hit.getInt("count_followers"));
                }
                playlist.setUnavailable(unavailable);
                return playlist;
            }
            // Any other prefix yields null, which the loop skips.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SearchFragment fragment = handler.observer.searchFragment;
            // Checked again on the main thread, since the text may have changed while parsing ran.
            // Results for older text are discarded here.
            if (fragment.currentSearchString.equals(handler.query.getQuery())) {
                fragment.showResults(mTopResult, mSongs, mAlbums, mArtists, mPlaylists);
            }
        }
    }

    /**
     * A row of the recent searches, bound by SearchFragment$ItemViewHolder_ViewBinding.
     */
    static class ItemViewHolder {
        /**
         * Filled from the row layout by ButterKnife.bind in the constructor.
         */
        View container;
        ImageView icon;
        TextView title;

        ItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Recent searches, newest first. The cross removes one entry from the stored history.
     */
    private class HistoryAdapter extends BaseAdapter {

        /**
         * The stored history, kept as a JSON array in storage order with the newest entry last.
         */
        private JSONArray mEntries = new JSONArray();

        void load() {
            String stored = UserUtils.getSearchHistory();
            // An empty stored string means no history; otherwise the whole stored string is parsed
            // as the array.
            mEntries = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mEntries.length();
        }

        @Override
        public String getItem(int position) {
            // The row index is reversed. With 3 entries, position 0 reads index 2, the newest.
            return mEntries.getString(mEntries.length() - 1 - position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position));
            // The listener is set on every bind, so a recycled row removes the entry at its
            // current position.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same reversal as getItem. The shortened array is saved back at
                    // once, then the list is rebound.
                    mEntries.remove(mEntries.length() - 1 - position);
                    UserUtils.saveSearchHistory(mEntries.toString());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
