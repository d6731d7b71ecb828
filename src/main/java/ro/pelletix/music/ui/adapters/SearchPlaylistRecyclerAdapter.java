/*
 * Shows playlist search results in a RecyclerView. updatePlaylists swaps in a new list along with
 * the query that produced it. onBindViewHolder fills each card with the title, a pluralized
 * follower count and a cover image. Tapping a card first records that query in the saved search
 * history and then opens the playlist's page, while the overflow button opens a popup menu for the
 * playlist. The list and the query are shared by the adapter and its holders, so both come from
 * the last updatePlaylists call.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import org.json.me.JSONArray;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Playlist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;

public class SearchPlaylistRecyclerAdapter extends RecyclerView.Adapter<SearchPlaylistRecyclerAdapter.PlaylistHolder> {

    private static final String TAG = LogUtils.makeLogTag(SearchPlaylistRecyclerAdapter.class);

    private List<Playlist> mPlaylists;
    private LayoutInflater mInflater;
    private Activity mContext;

    /**
     * The query behind the current results; saveHistory appends it to the stored search history
     * when a result is opened.
     */
    private String currentSearchString;

    public SearchPlaylistRecyclerAdapter(Activity context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Lists are compared by reference, so passing the same list object again, even with changed
     * contents, neither refreshes the rows nor stores the new query.
     */
    public void updatePlaylists(List<Playlist> playlists, String currentSearchString) {
        if (mPlaylists != playlists) {
            this.currentSearchString = currentSearchString;
            mPlaylists = playlists;
            notifyDataSetChanged();
        }
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mInflater.inflate(R.layout.item_recycler_playlist, viewGroup, false);
        PlaylistHolder holder = new PlaylistHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(PlaylistHolder playlistHolder, int i) {

        Playlist playlist = mPlaylists.get(i);
        // For a null entry the recycled holder is left showing whatever it was last bound to.
        if (playlist == null || playlistHolder == null) {
            return;
        }

        playlistHolder.titleTV.setText(playlist.getTitle());
        // getQuantityString chooses the plural form from the follower count and also formats that
        // count into the text, so the count is passed twice: once to select the form, once as the
        // format argument.
        playlistHolder.subtitleTV.setText(mContext.getResources().getQuantityString(R.plurals.follows, playlist.getCountFollowers(), playlist.getCountFollowers()));
        // The cover is requested with blank_album as the fallback and the item width dimension
        // converted to whole pixels by the int cast.
        ImageUtils.loadPicasso(playlistHolder.thumbSIV, playlist.getCoverUrl(), R.drawable.blank_album, (int) mContext.getResources().getDimension(R.dimen.item_recycler_playlist_width));
    }

    @Override
    public int getItemCount() {
        return mPlaylists != null ? mPlaylists.size() : 0;
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.irp_card_container)
        CardView containerCV;

        @BindView(R.id.irp_tv_title)
        TextView titleTV;

        @BindView(R.id.irp_tv_subtitle)
        TextView subtitleTV;

        @BindView(R.id.irp_siv_thumb)
        SquareImageViewPicasso thumbSIV;

        @BindView(R.id.irp_siv_unavailable)
        ImageView unavailable;

        @BindView(R.id.irp_ib_overflow)
        ImageButton overflowIB;

        public PlaylistHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.irp_card_container)
        void onItemClicked() {
            // NO_POSITION means the holder is not currently bound to an adapter item, for example
            // while a data change is pending layout; the tap is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // History is written before navigating, using currentSearchString as set by
            // updatePlaylists.
            saveHistory();
            Playlist clickedPlaylist = mPlaylists.get(position);

            NavigationUtils.goToPlaylistPage(mContext,
                    clickedPlaylist.getId(),
                    "from_search",
                    false);
        }

        /**
         * Loads the stored history as a JSON array string; an empty string or "[]" counts as no
         * history. Returns without writing if the newest entry equals the current query. Otherwise
         * it appends the query when non-null and non-empty, trims the oldest entry when over 10
         * and saves. Example: ten saved queries plus a new one make 11, index 0 is dropped, and 10
         * are stored.
         */
        public void saveHistory() {
            JSONArray searchHistory = new JSONArray();
            //check if search history is empty or default
            if (!UserUtils.getSearchHistory().isEmpty() && !UserUtils.getSearchHistory().equals("[]")) {
                searchHistory = new JSONArray(UserUtils.getSearchHistory());
                //check if new entity is same as the last saved
                String lastSavedEntity = (String) searchHistory.get(searchHistory.length() - 1);
                if (lastSavedEntity.equals(currentSearchString))
                    return;
            }

            if (currentSearchString != null && !currentSearchString.isEmpty()) {
                searchHistory.put(currentSearchString);
            }

            // Only one entry is removed per call, so the stored array stays at 10 as long as it
            // held no more than 10 before this call.
            if(searchHistory.length() > 10){
                //remove first item if there are more than 10 items
                searchHistory.remove(0);
            }
            UserUtils.saveSearchHistory(searchHistory.toString());
        }

        @OnClick(R.id.irp_ib_overflow)
        void onOverflowClicked() {
            // The same unbound-holder check as for card clicks; no menu is shown without a
            // position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Playlist currentPlaylist = mPlaylists.get(getPosition());
            PopupMenuWindow popupMenu = new PopupMenuWindow(((SearchPlaylistRecyclerAdapter.this.mContext)));
            popupMenu.showPlaylist(titleTV, currentPlaylist.getId(), true, DatabaseHelper.isPlaylistFollowed(currentPlaylist.getId()), null, currentPlaylist.getTitle());
        }
    }

    /**
     * True only with mobile access, and false for a playlist marked unavailable while isLokal
     * holds.
     */
    private boolean isAvailableForPlay(Playlist playlist) {
        return UserUtils.hasMobileAccess() && !(playlist.isUnavailable() && UserUtils.isLokal());
    }
}
