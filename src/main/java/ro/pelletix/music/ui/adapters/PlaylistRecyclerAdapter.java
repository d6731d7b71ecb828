/*
 * Shows playlists as cards with a title, a pluralized follower count and a cover image.
 * updatePlaylists supplies the list and redraws it, and onBindViewHolder fills each holder and
 * stores the playlist's id on it. A card tap opens that playlist's page and reports the click
 * through KissMetricsHelper with the stored id and the selected keyword. The overflow button
 * fetches the playlist by adapter position and opens a PopupMenuWindow with its follow state read
 * from DatabaseHelper.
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

import ro.pelletix.music.R;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<PlaylistRecyclerAdapter.PlaylistHolder> {

    private static final String TAG = LogUtils.makeLogTag(PlaylistRecyclerAdapter.class);

    private Activity mContext;
    private LayoutInflater mInflater;
    private List<Playlist> mPlaylists;

    public PlaylistRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference, which may be null, and redraws every row.
     */
    public void updatePlaylists(List<Playlist> list) {
        mPlaylists = list;
        notifyDataSetChanged();
    }


    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_recycler_playlist, viewGroup, false);
        return new PlaylistHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder playlistHolder, int i) {
        // No null check on mPlaylists here; binding only happens for positions under getItemCount,
        // which is 0 for a null list.
        Playlist playlist = mPlaylists.get(i);
        if (playlist != null && playlistHolder != null) {
            playlistHolder.titleTV.setText(playlist.getTitle());
            // The follower count both picks the plural form and fills its placeholder.
            playlistHolder.subtitleTV.setText(mContext.getResources().getQuantityString(R.plurals.follows, playlist.getCountFollowers(), playlist.getCountFollowers()));
            playlistHolder.setPlaylistId(playlist.getIdentifier());
            // Passes blank_album and the card width from dimens, cut to whole pixels, along with
            // the cover URL.
            ImageUtils.loadPicasso(playlistHolder.thumbSIV, playlist.getCoverUrl(), R.drawable.blank_album, (int) mContext.getResources().getDimension(R.dimen.item_recycler_playlist_width));
        }
    }

    @Override
    public int getItemCount() {
        return mPlaylists != null ? mPlaylists.size() : 0;
    }


    /**
     * Not static, so holders read the adapter's mContext and mPlaylists.
     */
    class PlaylistHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind; the card click uses this stored id, while the overflow click looks the
         * playlist up by position instead.
         */
        private String mPlaylistId;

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
            NavigationUtils.goToPlaylistPage(mContext, mPlaylistId, "from_descopera", false);
            // Appending "" turns the title CharSequence into a String for the KissMetricsHelper
            // call.
            KissMetricsHelper.markDiscoverPlaylistClicked(titleTV.getText() + "", mPlaylistId, UserUtils.getSelectedKeyword());
        }

        @OnClick(R.id.irp_ib_overflow)
        void onOverflowClicked() {
            int position = getAdapterPosition();
            // Returns early while the holder is detached (NO_POSITION) or when the position no
            // longer falls inside the current list.
            if (mPlaylists == null || position == RecyclerView.NO_POSITION || position >= mPlaylists.size()) {
                return;
            }
            Playlist playlist = mPlaylists.get(position);
            PopupMenuWindow popup = new PopupMenuWindow(mContext);
            // The popup is anchored at the title and told whether the local database marks the
            // playlist as followed.
            popup.showPlaylist(titleTV, playlist.getIdentifier(), true,
                    DatabaseHelper.isPlaylistFollowed(playlist.getIdentifier()), null, playlist.getTitle());
        }

        public void setPlaylistId(String playlistId) {
            mPlaylistId = playlistId;
        }
    }
}
