/*
 * Shows artist search results as cards with a name and an image, and the subtitle is left blank. A
 * card click opens the artist page, and the overflow button opens a popup menu. updateArtists
 * stores the results with the search text that produced them. Before navigating, a holder appends
 * that text to the user's stored search history, which is a JSON array capped at ten entries. Card
 * clicks are throttled by one timestamp that the adapter shares across all holders.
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
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;

public class SearchArtistsRecyclerAdapter extends RecyclerView.Adapter<SearchArtistsRecyclerAdapter.ArtistHolder> {

    private Activity mContext;
    private List<Artist> mArtists;
    private LayoutInflater mInflater;
    private String currentSearchString;

    /**
     * Shared by every holder, so a click on one row also blocks a quick click on another row.
     */
    private long lastTimeClicked = 0L;

    public SearchArtistsRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void updateArtists(List<Artist> albums, String currentSearchString) {
        // The search text changes only along with a new list instance, so the same list passed
        // with new text keeps the old text.
        if (mArtists != albums) {
            mArtists = albums;
            this.currentSearchString = currentSearchString;
            notifyDataSetChanged();
        }
    }

    @Override
    public ArtistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_recycler_playlist, viewGroup, false);
        return new ArtistHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistHolder albumHolder, int position) {
        Artist artist = mArtists.get(position);

        albumHolder.titleTV.setText(artist.getTitle());
        // The subtitle is cleared explicitly because the layout is shared with album rows, and a
        // recycled view could still show old text.
        albumHolder.subtitleTV.setText("");
        // The artist image loads with the blank-album placeholder, sized to the item width
        // dimension in whole pixels.
        ImageUtils.loadPicasso(albumHolder.thumbSIV, artist.getCoverUrl(), R.drawable.blank_album,
                (int) mContext.getResources().getDimension(R.dimen.item_recycler_playlist_width));

        // Despite the method name, this stores the artist's id.
        albumHolder.setAlbumId(artist.getId());
    }

    private boolean isAvailableForPlay(Artist artist) {
        // An artist counts as playable only with mobile access, unless it is marked unavailable
        // while the user is local.
        return UserUtils.hasMobileAccess() && !(artist.isUnavailable() && UserUtils.isLokal());
    }

    @Override
    public int getItemCount() {
        // updateArtists must have supplied a non-null list before the count is requested.
        return mArtists.size();
    }

    class ArtistHolder extends RecyclerView.ViewHolder {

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

        public ArtistHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.irp_card_container)
        void onItemClicked() {
            // A click on a holder with no adapter position is ignored instead of indexing the
            // list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // ignore clicks that follow the previous one within 300 ms
            if (System.currentTimeMillis() - lastTimeClicked > 300) {
                // The time is recorded only for accepted clicks. After a click at 1000 ms, a click
                // at 1200 ms is dropped, because 200 is not over 300. A click at 1400 ms is
                // accepted.
                lastTimeClicked = System.currentTimeMillis();
                saveHistory();
                NavigationUtils.goToArtistPage(mContext, mArtists.get(getPosition()).getId(), true);
            }
        }

        public void saveHistory() {
            JSONArray history = new JSONArray();

            // An empty string or "[]" both mean no stored history, and a new array is used.
            if (!UserUtils.getSearchHistory().isEmpty() && !UserUtils.getSearchHistory().equals("[]")) {
                history = new JSONArray(UserUtils.getSearchHistory());
                // The last element is the newest search. A match returns early, so the same search
                // is never stored twice in a row.
                String lastSearch = (String) history.get(history.length() - 1);
                if (lastSearch.equals(currentSearchString)) {
                    return;
                }
            }

            // An empty or null search text is skipped, but the history is still written back.
            if (currentSearchString != null && !currentSearchString.isEmpty()){
                history.put(currentSearchString);
            }

            // keep at most 10 entries, dropping the oldest
            if (history.length() > 10) {
                // One removal per call keeps the cap, because each call adds at most one entry.
                // Eleven entries shrink back to ten.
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
            // The favourite flag is true when the artist is not yet a favourite, and it is passed
            // with the artist id and name.
            popupMenuWindow.showArtist(titleTV, mArtists.get(getPosition()).getId(), !DatabaseHelper.isEntityInFavorite(mArtists.get(getPosition()).getId(), "artist"), mArtists.get(getPosition()).getTitle());
        }

        /**
         * Stores the artist id on each bind. The handlers look the artist up by adapter position
         * instead.
         */
        public void setAlbumId(String id) {
            mAlbumId = id;
        }
    }
}
