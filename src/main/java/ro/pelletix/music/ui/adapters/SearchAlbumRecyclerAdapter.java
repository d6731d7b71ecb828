/*
 * Shows album search results as cards with a title, an artist name and a cover image. A click
 * opens the album page, and the overflow button opens a popup menu. updateAlbums stores the
 * results together with the search text that produced them. When a card is opened, saveHistory
 * appends that text to the user's stored search history as a JSON array of at most ten strings.
 * Holders read the adapter's list and search text directly, so both must stay current while clicks
 * can arrive.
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
import ro.pelletix.music.model.Album;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;

public class SearchAlbumRecyclerAdapter extends RecyclerView.Adapter<SearchAlbumRecyclerAdapter.AlbumHolder> {

    private Activity mContext;
    private List<Album> mAlbums;
    private LayoutInflater mInflater;
    private String currentSearchString;

    public SearchAlbumRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The search text is replaced only together with a new list instance, so passing the same list
     * with new text keeps the old text.
     */
    public void updateAlbums(List<Album> albums, String currentSearchString) {
        if (mAlbums != albums) {
            this.currentSearchString = currentSearchString;
            mAlbums = albums;
            notifyDataSetChanged();
        }
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The playlist item layout is reused, which is why the holder has playlist-style ids.
        View view = mInflater.inflate(R.layout.item_recycler_playlist, viewGroup, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumHolder albumHolder, int position) {
        Album album = mAlbums.get(position);

        albumHolder.titleTV.setText(album.getTitle());
        // Every album is expected to carry an artist, because its title is read here without a
        // check.
        albumHolder.subtitleTV.setText(album.getArtist().getTitle());
        // Loads the cover with a blank-album placeholder, sized to the item width dimension
        // converted to whole pixels.
        ImageUtils.loadPicasso(albumHolder.thumbSIV, album.getCoverUrl(), R.drawable.blank_album,
                (int) mContext.getResources().getDimension(R.dimen.item_recycler_playlist_width));

        albumHolder.setAlbumId(album.getId());
    }

    private boolean isAvailableForPlay(Album album) {
        // An album is playable only with mobile access, unless it is marked unavailable while the
        // user is local. For example, if it is unavailable and the user is local, the result is
        // false.
        return UserUtils.hasMobileAccess() && !(album.isUnavailable() && UserUtils.isLokal());
    }

    @Override
    public int getItemCount() {
        // updateAlbums must have supplied a non-null list before the RecyclerView asks for the
        // count.
        return mAlbums.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.irp_card_container)
        CardView containerCV;

        @BindView(R.id.irp_tv_title)
        TextView titleTV;

        @BindView(R.id.irp_tv_subtitle)
        TextView subtitleTV;

        @BindView(R.id.irp_siv_thumb)
        SquareImageViewPicasso thumbSIV;

        @BindView(R.id.irp_ib_overflow)
        ImageButton overflowIB;

        @BindView(R.id.irp_siv_unavailable)
        ImageView unavailableIV;

        private String mAlbumId;

        public AlbumHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.irp_card_container)
        void onItemClicked() {
            // A holder that is being removed or awaits layout has no position, and the click is
            // dropped instead of indexing the list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            saveHistory();

            // History is saved first so the search is recorded even though navigation leaves this
            // screen.
            NavigationUtils.goToAlbumPage(mContext, mAlbums.get(getPosition()).getId(), true);
        }

        public void saveHistory() {
            JSONArray history = new JSONArray();

            // An empty string or "[]" both mean no stored history, and the code starts from a new
            // array.
            if (!UserUtils.getSearchHistory().isEmpty() && !UserUtils.getSearchHistory().equals("[]")) {
                history = new JSONArray(UserUtils.getSearchHistory());
                // The newest entry is last. If it equals the current search, nothing is written,
                // so repeated opens from one search add a single entry.
                String lastSearch = (String) history.get(history.length() - 1);
                if (lastSearch.equals(currentSearchString)) {
                    return;
                }
            }

            // A null or empty search text is not appended, but the history is still written back
            // unchanged.
            if (currentSearchString != null && !currentSearchString.isEmpty()){
                history.put(currentSearchString);
            }

            // keep at most 10 entries, dropping the oldest
            if (history.length() > 10) {
                // Only one entry is dropped per call, which suffices because at most one is added.
                // Ten entries plus one new entry make eleven, and removing index 0 returns the
                // list to ten.
                history.remove(0);
            }

            UserUtils.saveSearchHistory(history.toString());
        }

        @OnClick(R.id.irp_ib_overflow)
        void onOverflowClicked() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PopupMenuWindow popupMenuWindow = new PopupMenuWindow(mContext);
            // The flag passed is true when the album is not yet a favourite, and the popup
            // receives the album id, the artist id and the album title.
            popupMenuWindow.showAlbum(titleTV, mAlbums.get(getPosition()).getId(),
                    mAlbums.get(getPosition()).getArtist().getId(), !DatabaseHelper.isEntityInFavorite(mAlbums.get(getPosition()).getId(), "album"), false, mAlbums.get(getPosition()).getTitle());
        }

        /**
         * Stores the id on each bind. The click handlers use the adapter position instead.
         */
        public void setAlbumId(String id) {
            mAlbumId = id;
        }
    }
}
